// Stand-in for the Flutter engine's plug-in interface and its binding, under the minified names the
// plug-in was compiled against. The Flutter engine can't be had; the host (example/) drives this.
package wb;

import android.content.Context;

import fc.Messenger;

import io.flutter.view.TextureRegistry;

public interface a_2 {

  void onAttachedToEngine(b_2 binding);

  void onDetachedFromEngine(b_2 binding);

  /**
   * What the engine hands a plug-in: the application context, the messenger and the texture registry.
   */
  class b_2 {
    /**
     * Lacks the engine binding's accessors for the engine, platform view registry and assets.
     */
    private final Context context;
    private final Messenger messenger;
    private final TextureRegistry textureRegistry;

    public b_2(Context context, Messenger messenger, TextureRegistry textureRegistry) {
      this.context = context;
      this.messenger = messenger;
      this.textureRegistry = textureRegistry;
    }

    public Context a() {
      return context;
    }

    public Messenger b() {
      return messenger;
    }

    public TextureRegistry f() {
      return textureRegistry;
    }
  }
}
