// Plain stand-in for the native player engine's JNI side (decoding, drawing on the Surface, the camera
// devices' streams, recording, muxing), which can't be had. It decodes nothing: it keeps each player's
// state, answers from that state and the arguments, and reports head info and progress to the callback.
package com.lorbevex;

import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

/**
 * Keeps each player in one map under ids counted up from 1, so 0 never names a player, and the
 * public methods that take an id look it up and mostly answer false for an unknown one. start
 * works only after setPlayerSource, pause and resume move only between playing and paused, and
 * destroy also clears that id from every other player's sub-player slots. Progress reports give
 * the frame as both video and audio and the rate times 100, so 1.5 becomes 150.
 */
public class AppPlayerApi {

  /** The Dart side sends these as their ordinals. */
  public enum AppPlayerSourceType {
    AppPlayerNetworkSource, AppPlayerCardSource, AppPlayerTimeLineSource, AppPlayerLocalSource
  }

  public interface AppPlayerProgress {
    void app_player_head_info(long playerId, int width, int height, int totalFrame);

    void app_player_gps_info(long playerId, int playTime, int frame, float lon, float lat, float angle, float speed);

    void app_player_draw_info(long playerId, int width, int height, int f, float x1, float x2, float y1, float y2);

    void app_player_progress(long playerId, int playTime, int video, int audio, int speed, int status, int errorCode,
        int timeStamp, long reserve1, long reserve2);
  }

  private static final int STOPPED = 0;
  private static final int PLAYING = 1;
  private static final int PAUSED = 2;

  private static final int VOICE_RECORD = 0;
  private static final int VOICE = 1;
  private static final int DOWNLOAD = 2;

  private static class Player {
    int width;
    int height;
    int cameraPosition;
    boolean hasSource;
    int type;
    String path;
    String[] paths;
    long number;
    long[] numbers;
    int state = STOPPED;
    double rate = 1;
    int frame;
    /** Voice record, voice and download: what is on. */
    final boolean[] on = new boolean[3];
    final long[] subPlayers = new long[4];
  }

  private static final HashMap<Long, Player> players = new HashMap<>();
  private static long nextPlayerId = 1;
  private static File cacheDir;
  private static AppPlayerProgress progress;

  public static synchronized void init(File dir) {
    cacheDir = dir;
  }

  public static synchronized void setProgressCallback(AppPlayerProgress callback) {
    progress = callback;
  }

  /** Returns the new player's id, or 0 before init, for an invalid surface or a size not above 0. */
  public static synchronized long createPlayer(long textureId, Surface surface, int width, int height, int byFront,
      int rotation) {
    if (cacheDir == null || surface == null || !surface.isValid() || width <= 0 || height <= 0) {
      return 0;
    }
    Player player = new Player();
    player.width = width;
    player.height = height;
    player.cameraPosition = byFront;
    long playerId = nextPlayerId++;
    players.put(playerId, player);
    return playerId;
  }

  public static synchronized boolean setPlayerSource(long playerId, int type, String path, String[] paths, long number,
      long[] numbers) {
    Player player = players.get(playerId);
    boolean empty = (path == null || path.isEmpty()) && (paths == null || paths.length == 0) && number == 0
        && (numbers == null || numbers.length == 0);
    if (player == null || empty) {
      return false;
    }
    player.hasSource = true;
    player.type = type;
    player.path = path;
    player.paths = paths;
    player.number = number;
    player.numbers = numbers;
    return true;
  }

  public static synchronized boolean checkPlayerSource(long playerId, int type, String path, String[] paths,
      long number, long[] numbers) {
    Player player = players.get(playerId);
    return player != null && player.hasSource && player.type == type && Objects.equals(player.path, path)
        && Arrays.equals(player.paths, paths) && player.number == number && Arrays.equals(player.numbers, numbers);
  }

  public static synchronized boolean start(long playerId) {
    Player player = players.get(playerId);
    if (player == null || !player.hasSource) {
      return false;
    }
    player.state = PLAYING;
    player.frame = 0;
    if (progress != null) {
      progress.app_player_head_info(playerId, player.width, player.height, 0);
    }
    report(playerId, player, 0);
    return true;
  }

  public static synchronized boolean stop(long playerId) {
    Player player = players.get(playerId);
    if (player == null) {
      return false;
    }
    player.state = STOPPED;
    return true;
  }

  public static synchronized boolean pause(long playerId) {
    return moveState(playerId, PLAYING, PAUSED);
  }

  public static synchronized boolean resume(long playerId) {
    return moveState(playerId, PAUSED, PLAYING);
  }

  public static synchronized void destroy(long playerId) {
    players.remove(playerId);
    for (Player player : players.values()) {
      for (int i = 0; i < player.subPlayers.length; i++) {
        if (player.subPlayers[i] == playerId) {
          player.subPlayers[i] = 0;
        }
      }
    }
  }

  public static synchronized boolean setProgress(long playerId, int frame, int time, int fix) {
    Player player = players.get(playerId);
    if (player == null || player.state == STOPPED || frame < 0) {
      return false;
    }
    player.frame = frame;
    report(playerId, player, time);
    return true;
  }

  public static synchronized boolean speed(long playerId, double rate) {
    Player player = players.get(playerId);
    if (player == null || rate <= 0) {
      return false;
    }
    player.rate = rate;
    return true;
  }

  public static synchronized boolean setSoundTouch(long playerId, int fix) {
    return players.containsKey(playerId);
  }

  public static synchronized void changeSize(long playerId, int byFront, int format) {
    Player player = players.get(playerId);
    if (player != null) {
      player.cameraPosition = byFront;
    }
  }

  public static synchronized boolean switchCamera(long playerId, int front) {
    Player player = players.get(playerId);
    if (player != null) {
      player.cameraPosition = front;
    }
    return player != null;
  }

  /** The camera position last set, or -1 for an unknown player. */
  public static synchronized int getCameraPosition(long playerId) {
    Player player = players.get(playerId);
    return player == null ? -1 : player.cameraPosition;
  }

  public static synchronized boolean changeCameraSourceVideoFrame(long playerId, int frameRate) {
    return players.containsKey(playerId) && frameRate > 0;
  }

  public static synchronized boolean startVoiceRecord(long playerId, int rate) {
    return turn(playerId, VOICE_RECORD, true, rate > 0);
  }

  public static synchronized boolean stopVoiceRecord(long playerId) {
    return turn(playerId, VOICE_RECORD, false, true);
  }

  public static synchronized boolean startVoice(long playerId) {
    return turn(playerId, VOICE, true, true);
  }

  public static synchronized boolean stopVoice(long playerId) {
    return turn(playerId, VOICE, false, true);
  }

  public static synchronized boolean startDown(long playerId, String path) {
    return turn(playerId, DOWNLOAD, true, folderExists(path));
  }

  public static synchronized boolean stopDown(long playerId) {
    return turn(playerId, DOWNLOAD, false, true);
  }

  public static synchronized boolean enableSubPlayer(long playerId, long subId) {
    return enableSub(playerId, subId, 0);
  }

  public static synchronized boolean enableSub2Player(long playerId, long subId) {
    return enableSub(playerId, subId, 1);
  }

  public static synchronized boolean enableSub3Player(long playerId, long subId) {
    return enableSub(playerId, subId, 2);
  }

  public static synchronized boolean enableSub4Player(long playerId, long subId) {
    return enableSub(playerId, subId, 3);
  }

  public static synchronized boolean disableSubPlayer(long playerId) {
    Player player = players.get(playerId);
    if (player == null) {
      return false;
    }
    boolean filled = false;
    for (int i = 0; i < player.subPlayers.length; i++) {
      filled |= player.subPlayers[i] != 0;
      player.subPlayers[i] = 0;
    }
    return filled;
  }

  public static synchronized boolean clearCache(long playerId) {
    return players.containsKey(playerId);
  }

  public static synchronized boolean screenshot(long playerId, String path, int scale, int format, float cx, float cy,
      int quality) {
    return hasSource(playerId) && folderExists(path) && scale > 0 && quality >= 0 && quality <= 100;
  }

  public static synchronized boolean save(long playerId, String path, int start, int duration) {
    return hasSource(playerId) && folderExists(path) && start >= 0 && duration > 0;
  }

  public static synchronized boolean saveNVR(long playerId, String path, int start, int recordId, int duration) {
    return save(playerId, path, start, duration);
  }

  public static boolean saveMP4(String uuid, String path, int start, int duration, int recordId) {
    return uuid != null && !uuid.isEmpty() && folderExists(path) && start >= 0 && duration > 0;
  }

  public static boolean saveWAVE(String uuid, String path, int format, int channel, int rate) {
    return uuid != null && !uuid.isEmpty() && folderExists(path) && channel > 0 && rate > 0;
  }

  /** Joins the first count files into dst byte after byte, as MPEG-TS segments join. */
  public static boolean mergeTSFiles(String[] paths, int count, String dst, int rotation) {
    if (paths == null || count <= 0 || count != paths.length || !folderExists(dst)) {
      return false;
    }
    for (String path : paths) {
      if (path == null || !new File(path).isFile()) {
        return false;
      }
    }
    try (OutputStream out = new FileOutputStream(dst)) {
      for (int i = 0; i < count; i++) {
        Files.copy(Paths.get(paths[i]), out);
      }
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  public static boolean tsToMP4(String input, String output) {
    return input != null && new File(input).isFile() && folderExists(output);
  }

  public static boolean saveMP4Rate(String path, String dst, double rate) {
    return tsToMP4(path, dst) && rate > 0;
  }

  private static boolean moveState(long playerId, int from, int to) {
    Player player = players.get(playerId);
    if (player == null || player.state != from) {
      return false;
    }
    player.state = to;
    return true;
  }

  /** Turns one of a player's things on or off; fails when it already is so, or the values are wrong. */
  private static boolean turn(long playerId, int thing, boolean on, boolean valid) {
    Player player = players.get(playerId);
    if (player == null || !valid || player.on[thing] == on) {
      return false;
    }
    player.on[thing] = on;
    return true;
  }

  private static boolean enableSub(long playerId, long subId, int slot) {
    Player player = players.get(playerId);
    if (player == null || playerId == subId || !players.containsKey(subId)) {
      return false;
    }
    player.subPlayers[slot] = subId;
    return true;
  }

  private static boolean hasSource(long playerId) {
    Player player = players.get(playerId);
    return player != null && player.hasSource;
  }

  private static boolean folderExists(String path) {
    File folder = path == null ? null : new File(path).getAbsoluteFile().getParentFile();
    return folder != null && folder.isDirectory();
  }

  private static void report(long playerId, Player player, int time) {
    if (progress != null) {
      progress.app_player_progress(playerId, time, player.frame, player.frame, (int) Math.round(player.rate * 100),
          player.state, 0, time, 0, 0);
    }
  }
}
