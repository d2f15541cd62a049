// Stand-in for the Flutter engine's texture registry: each c() makes a new SurfaceTexture under a new id.
package io.flutter.view;

import android.graphics.SurfaceTexture;

import java.util.concurrent.atomic.AtomicLong;

public class TextureRegistry {

  private final AtomicLong nextId = new AtomicLong(1);

  public SurfaceTextureEntry c() {
    return new SurfaceTextureEntry(nextId.getAndIncrement(), new SurfaceTexture(0));
  }

  public static class SurfaceTextureEntry {
    private final long id;
    private final SurfaceTexture surfaceTexture;

    public SurfaceTextureEntry(long id, SurfaceTexture surfaceTexture) {
      this.id = id;
      this.surfaceTexture = surfaceTexture;
    }

    public long id() {
      return id;
    }

    public SurfaceTexture surfaceTexture() {
      return surfaceTexture;
    }

    /**
     * Only releases the SurfaceTexture, unlike the engine's entry, which also unregisters the
     * texture.
     */
    public void release() {
      surfaceTexture.release();
    }
  }
}
