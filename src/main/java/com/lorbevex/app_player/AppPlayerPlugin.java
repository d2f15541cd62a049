/*
 * Bridges a Flutter app to the native AppPlayerApi. Calls that arrive on the channel named
 * app_player are decoded from argument lists, their Dart-side texture id is mapped to a native
 * player id, and they are forwarded to AppPlayerApi. Info and progress callbacks from AppPlayerApi
 * are turned into lists and pushed to the sink that is registered through app_player/event. Create
 * runs at once on the thread that delivers the call, because it draws a texture from the Flutter
 * TextureRegistry. Every other named call is queued on one single-thread executor, so those calls
 * run one at a time in arrival order. Every reply and every event is posted to the main looper
 * before it is handed over, and the players map is the state that all handlers share.
 */
package com.lorbevex.app_player;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.lorbevex.AppPlayerApi;
import com.lorbevex.vp_log.VPLogApi;

import fc.c_2;
import fc.i_2;
import fc.j_2;

import io.flutter.view.TextureRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import wb.a_2;

/**
 * One instance serves as the handler for incoming calls, as the listen/cancel target of the event
 * channel, and as the AppPlayerApi progress callback that is registered on attach. Its maps and
 * the sink are therefore shared by the main thread, the executor thread and whatever thread
 * AppPlayerApi calls back on.
 */
public class AppPlayerPlugin implements a_2, j_2.c_2 ,c_2.d_2 , AppPlayerApi.AppPlayerProgress {

  /**
   * Created on attach with the name app_player. This instance is passed to its e method there, and
   * null is passed on detach.
   */
  private j_2 channel;
  /**
   * Maps textureId, the id known to the Dart side, to the native playerId passed to AppPlayerApi.
   * Only create fills it and only destroy empties it. Create runs on the platform thread and the
   * other calls on the executor, so the maps are concurrent.
   */
  private final ConcurrentHashMap<Long,Long> players = new ConcurrentHashMap<Long,Long>();
  /**
   * Holds the SurfaceTexture of each created player under the same textureId key as players.
   * Create adds the entry and destroy removes it, in step with players.
   */
  private final ConcurrentHashMap<Long, SurfaceTexture> surfaceTextures = new ConcurrentHashMap<>();
  /**
   * Holds the texture registry entry of each player. Destroy takes the entry out here and releases
   * it on the main thread, so a texture stays allocated for as long as its textureId is
   * registered.
   */
  private final ConcurrentHashMap<Long, TextureRegistry.SurfaceTextureEntry> textureEntries = new ConcurrentHashMap<>();

  /**
   * Created on attach with the name app_player/event. Passing this instance to d lets onListen and
   * onCancel fill and clear eventSink.
   */
  private c_2 eventChannel;

  /**
   * Written only under the instance lock, by onListen and onCancel. The four callbacks read it
   * without the lock, and null means nobody listens, so events produced while it is null are
   * dropped, not queued.
   */
  private c_2.b_2 eventSink;


  /**
   * Bound to the main looper. mainResult, the event callbacks and the texture release in destroy
   * all post through it, so those steps run on the main thread whichever thread produced them.
   */
  private Handler mainHandler;
  /**
   * Taken from the binding on attach. Create draws one new SurfaceTextureEntry from it for each
   * player.
   */
  private TextureRegistry textureRegistry;

  @Override
  public void onAttachedToEngine(a_2.b_2 flutterPluginBinding) {
    Log.d("flutter","onAttachedToEngine: " + getClass().getName() + " channel: " + channel);

    channel = new j_2(flutterPluginBinding.b(), "app_player");
    mainHandler = new Handler(Looper.getMainLooper());

    // AppPlayerApi gets the cache directory and this callback before this instance is passed to
    // channel.e, so AppPlayerApi is already initialised by the time the channel holds the handler.
    AppPlayerApi.init(flutterPluginBinding.a().getCacheDir());
    AppPlayerApi.setProgressCallback(this);
    channel.e(this);
    textureRegistry = flutterPluginBinding.f();

    eventChannel = new c_2(flutterPluginBinding.b(), "app_player/event");
    eventChannel.d(this);
  }

  @Override
  public void onDetachedFromEngine(a_2.b_2 binding) {
    Log.d("flutter","onDetachedFromEngine: " + getClass().getName());
    // The null checks cover a detach with no earlier attach, when both fields are still null.
    if (channel != null){
      channel.e(null);
    }
    if (eventChannel != null){
      eventChannel.d(null);
    }
  }
  @Override
  public void onListen(Object o, c_2.b_2 eventSink) {

    VPLogApi.fileTag("PLAY","onListen events :" + (eventSink == null));
    // The sink is swapped under the lock. Callbacks check it again inside their posted runnable,
    // because onCancel can clear it after a callback's first check but before the posted run.
    synchronized (this) {
      this.eventSink = eventSink;
    }

  }
  @Override
  public void onCancel(Object o) {

    VPLogApi.fileTag("PLAY","onCancel events :" + (eventSink == null));
    synchronized (this) {
      this.eventSink = null;
    }
  }
  /**
   * The single worker runs every named call except create, so calls for the same texture never
   * overlap, even a source call and a destroy call. A slow AppPlayerApi call delays every call
   * queued after it.
   */
  final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();


  /**
   * Switches on call.a, which carries names such as app_player_start, and hands call.b and result
   * to the chosen handler. Each handler replies through mainResult, whichever thread ran it.
   */
  @Override
  public void onMethodCall(i_2 call, j_2.d_2 result) {
    switch (call.a) {
      // Create is not queued. It can therefore finish before an earlier destroy or source call
      // that is still waiting on the executor.
      case "app_player_create":
        app_player_create(call.b, result);
        break;
      case "app_player_source":
        singleThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            app_player_source(call.b,result);
          }
        });
        break;
      case "app_player_destroy":
        singleThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            app_player_destroy(call.b,result);
          }
        });
        break;
      case "app_player_start":
        singleThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            app_player_start(call.b,result);
          }
        });
        break;
      case "app_player_stop":
        singleThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            app_player_stop(call.b,result);
          }
        });
        break;
      case "app_player_pause":
        singleThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            app_player_pause(call.b,result);
          }
        });
        break;
      case "app_player_resume":
        singleThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            app_player_resume(call.b,result);
          }
        });
        break;
      case "app_player_save":
        singleThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            app_player_save(call.b,result);
          }
        });
        break;
      case "app_player_save_wave":
        singleThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            app_player_save_wave(call.b,result);
          }
        });
        break;
      case "app_player_save_nvr":
        singleThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            app_player_save_nvr(call.b,result);
          }
        });
        break;
      case "app_player_save_mp4":
        singleThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            app_player_save_mp4(call.b,result);
          }
        });
        break;
      case "app_player_save_mp4_rate":
        singleThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            app_player_save_mp4_rate(call.b,result);
          }
        });
        break;
      case "app_player_ts_to_mp4_video":
        singleThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            app_player_ts_to_mp4_video(call.b,result);
          }
        });
        break;
      case "app_player_speed":
        singleThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            app_player_speed(call.b,result);
          }
        });
        break;
      case "app_player_progress":
        singleThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            app_player_progress(call.b,result);
          }
        });
        break;
      case "app_player_soundTouch":
        singleThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            app_player_soundTouch(call.b,result);
          }
        });
        break;
      case "app_player_screenshot":
        singleThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            app_player_screenshot(call.b,result);
          }
        });
        break;
      case "app_player_start_record":
        singleThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            app_player_start_record(call.b,result);
          }
        });
        break;
      case "app_player_stop_record":
        singleThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            app_player_stop_record(call.b,result);
          }
        });
        break;
      case "app_player_start_voice":
        singleThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            app_player_start_voice(call.b,result);
          }
        });
        break;
      case "app_player_stop_voice":
        singleThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            app_player_stop_voice(call.b,result);
          }
        });
        break;
      case "flip_camera":
        singleThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            app_player_flip_camera(call.b,result);
          }
        });
        break;
      case "isFrontCamera":
        singleThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            app_player_IsFront(call.b,result);
          }
        });
        break;
      case "changeCameraFrameRate":
        singleThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            app_player_changeCameraSourceVideoFrame(call.b,result);
          }
        });
        break;
      case "app_player_start_down":
        singleThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            app_player_start_down(call.b,result);
          }
        });
        break;
      case "app_player_stop_down" :
        singleThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            app_player_stop_down(call.b,result);
          }
        });
        break;
      case "app_player_enable_sub_player":
        singleThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            app_player_enable_sub_player(call.b,result);
          }
        });
        break;
      case "app_player_enable_sub2_player":
        singleThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            app_player_enable_sub2_player(call.b,result);
          }
        });
        break;
      case "app_player_enable_sub3_player":
        singleThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            app_player_enable_sub3_player(call.b,result);
          }
        });
        break;
      case "app_player_enable_sub4_player":
        singleThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            app_player_enable_sub4_player(call.b,result);
          }
        });
        break;
      case "app_player_disable_sub_player":
        singleThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            app_player_disable_sub_player(call.b,result);
          }
        });
        break;
      case "app_player_clear":
        singleThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            app_player_clear(call.b,result);
          }
        });
        break;
      case "app_player_merge_ts_files":
        singleThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            app_player_merge_ts_files(call.b,result);
          }
        });
        break;
      case "app_player_change":
        singleThreadExecutor.execute(new Runnable() {
          @Override
          public void run() {
            app_player_change(call.b,result);
          }
        });
        break;
      // Any other name goes straight to result.c(), without the executor and without mainResult.
      default:
        result.c();
        break;
    }
  }

  /**
   * Expects a list of exactly four numbers: width, height, byFront and rotation. Any other shape
   * replies the default map. On success the new texture id becomes the key in all three maps. For
   * example, texture 7 with player 4096 replies {result:true, textureId:7, playerId:4096}, and
   * later calls must pass 7, not 4096.
   */
  void app_player_create(Object arg, j_2.d_2 result){

    Map<String, Object> map = new HashMap<String, Object>();
    map.put("result", false);
    // The defaults are int 0 while success stores long values, so the number type in the reply
    // differs between failure and success.
    map.put("textureId",0);
    map.put("playerId",0);

    if (!(arg instanceof ArrayList)){
      mainResult(result,map);
      return;
    }

    ArrayList<Object> array = (ArrayList<Object>)arg;
    if (array.size() != 4){
      mainResult(result,map);
      return;
    }

    int width = ((Number)array.get(0)).intValue();
    int height = ((Number)array.get(1)).intValue();
    int byFront = ((Number)array.get(2)).intValue();
    int rotation = ((Number)array.get(3)).intValue();

    TextureRegistry.SurfaceTextureEntry textureEntry = textureRegistry.c();
    long textureId = textureEntry.id();
    SurfaceTexture surfaceTexture = textureEntry.surfaceTexture();

    // The Surface wraps the entry's SurfaceTexture and goes to createPlayer together with
    // textureId, the sizes, byFront and rotation.
    Surface surface = new Surface(surfaceTexture);
    long playerId = AppPlayerApi.createPlayer(textureId,surface,width,height,byFront,rotation);
    // A playerId of 0 means creation failed: nothing is stored in the maps, and the surface and the
    // texture are released.
    if (playerId == 0) {
      surface.release();
      textureEntry.release();
      mainResult(result,map);
      return;
    }
    // This point is reached only with a non-zero playerId, so no stored value is 0.
    players.put(textureId,playerId);
    surfaceTextures.put(textureId,surfaceTexture);
    textureEntries.put(textureId,textureEntry);

    map.put("result", true);
    map.put("textureId",textureId);
    map.put("playerId",playerId);

    mainResult(result,map);
  }

  /**
   * Expects at least [textureId, type, source], and any further elements are ignored. type is
   * compared with ordinals of AppPlayerApi.AppPlayerSourceType, so the values sent from Dart must
   * follow that enum's order. A String source fills path, a Number fills number, and a list fills
   * paths or numbers by type. Fields left unfilled reach AppPlayerApi as null or 0.
   */
  void app_player_source(Object arg, j_2.d_2 result){

    if (!(arg  instanceof ArrayList)){
      mainResult(result,false);
      return;
    }

    ArrayList<Object> array = (ArrayList<Object>)arg;
    if (array.size() < 3){
      mainResult(result,false);
      return;
    }

    long textureId = ((Number)array.get(0)).longValue();
    int type = ((Number)array.get(1)).intValue();
    Object source = array.get(2);

    String path = null;
    String[] paths = null;
    long number = 0;
    long[] numbers = null;

    if (source instanceof String){
      path = (String)source;
    }
    else if (source instanceof Number){
      number = ((Number)source).longValue();
    }
    else if (source instanceof ArrayList){
      if(type == AppPlayerApi.AppPlayerSourceType.AppPlayerNetworkSource.ordinal()){
        // Elements of a network list are read as Strings, while the other three types read each
        // element through longValue, which accepts both int and long values.
        ArrayList<String> values = (ArrayList<String>)source;
        paths = new String[values.size()];
        for (int i = 0;i < values.size();i++){
          paths[i] = values.get(i);
        }

      }else if (type == AppPlayerApi.AppPlayerSourceType.AppPlayerCardSource.ordinal()){
        ArrayList<Number> values = (ArrayList<Number>) source;
        numbers = new long[values.size()];
        for (int i = 0;i < values.size();i++){
          numbers[i] = values.get(i).longValue();
        }

      }else if (type == AppPlayerApi.AppPlayerSourceType.AppPlayerTimeLineSource.ordinal()){
        ArrayList<Number> values = (ArrayList<Number>) source;
        numbers = new long[values.size()];
        for (int i = 0;i < values.size();i++){
          numbers[i] = values.get(i).longValue();
        }

      }else if (type == AppPlayerApi.AppPlayerSourceType.AppPlayerLocalSource.ordinal()){
        ArrayList<Number> values = (ArrayList<Number>) source;
        numbers = new long[values.size()];
        for (int i = 0;i < values.size();i++){
          numbers[i] = values.get(i).longValue();
        }
      }

    }

    // The texture is checked only after parsing, and an unknown textureId replies false before any
    // player is stopped.
    if (!players.containsKey(textureId)){
      mainResult(result,false);
      return;
    }

    // stop every player that is already playing the same source
    Object[] keys = players.keySet().toArray();
    // The loop walks a fixed copy of the keys made by toArray, because create can add entries from
    // another thread meanwhile. Each key's value is fetched again and skipped if null. The target
    // player itself can match checkPlayerSource and be stopped here as well.
    for (Object key : keys){
      if (key instanceof Long && players.containsKey(key)) {
        Long livePlayerId = players.get(key);
        if (livePlayerId != null) {
          if (AppPlayerApi.checkPlayerSource(livePlayerId,type,path,paths,number,numbers)){
            AppPlayerApi.stop(livePlayerId);
            Log.d("app_player","has device live player[" + livePlayerId + "] need stop");
          }
        }
      }
    }

    Long playerId = players.get(textureId);
    if (playerId == null){
      mainResult(result,false);
      return;
    }

    // The target is stopped whether or not it matched above. The reply is setPlayerSource's
    // result.
    AppPlayerApi.stop(playerId);
    mainResult(result,AppPlayerApi.setPlayerSource(playerId,type,path,paths,number,numbers));
  }

  /**
   * Takes a bare textureId number, not a list.
   */
  void app_player_destroy(Object arg, j_2.d_2 result){
    if (!(arg instanceof Number)){
      mainResult(result,false);
      return;
    }
    long textureId = ((Number)arg).longValue();
    if (!players.containsKey(textureId)){
      mainResult(result,false);
      return;
    }
    long playerId = players.get(textureId);
    // The native player is destroyed and the map entries are removed even when stop fails. The
    // reply is stop's result, so false can come back even though the textureId is no longer
    // registered.
    boolean success = AppPlayerApi.stop(playerId);
    AppPlayerApi.destroy(playerId);
    players.remove(textureId);
    surfaceTextures.remove(textureId);
    // The entry leaves the map on the executor but is released on the main thread. The release is
    // posted through the same mainHandler before mainResult posts the reply, so it runs before the
    // reply is delivered.
    TextureRegistry.SurfaceTextureEntry textureEntry = textureEntries.get(textureId);
    textureEntries.remove(textureId);
    if (textureEntry != null){
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          textureEntry.release();
        }
      });
    }

    mainResult(result,success);

  }

  /**
   * Takes a bare textureId number, as stop, pause and resume do. It replies AppPlayerApi's
   * boolean, or false for a non-number or an unregistered id.
   */
  void app_player_start(Object arg, j_2.d_2 result){
    if (!(arg instanceof Number)){
      mainResult(result,false);
      return;
    }
    long textureId = ((Number)arg).longValue();
    if (!players.containsKey(textureId)){
      mainResult(result,false);
      return;
    }

    // Only destroy removes entries, and destroy runs on this same executor, so the entry checked
    // just above is still present when it is unboxed here.
    long playerId = players.get(textureId);
    boolean success = AppPlayerApi.start(playerId);

    mainResult(result,success);

  }

  void app_player_stop(Object arg, j_2.d_2 result){
    if (!(arg instanceof Number)){
      mainResult(result,false);
      return;
    }
    long textureId = ((Number)arg).longValue();
    if (!players.containsKey(textureId)){
      mainResult(result,false);
      return;
    }
    long playerId = players.get(textureId);
    boolean success = AppPlayerApi.stop(playerId);
    mainResult(result,success);

  }

  void app_player_pause(Object arg, j_2.d_2 result){
    if (!(arg instanceof Number)){
      mainResult(result,false);
      return;
    }
    long textureId = ((Number)arg).longValue();
    if (!players.containsKey(textureId)){
      mainResult(result,false);
      return;
    }
    long playerId = players.get(textureId);
    boolean success = AppPlayerApi.pause(playerId);
    mainResult(result,success);
  }

  void app_player_resume(Object arg, j_2.d_2 result){
    if (!(arg instanceof Number)){
      mainResult(result,false);
      return;
    }
    long textureId = ((Number)arg).longValue();
    if (!players.containsKey(textureId)){
      mainResult(result,false);
      return;
    }
    long playerId = players.get(textureId);
    boolean success = AppPlayerApi.resume(playerId);
    mainResult(result,success);
  }

  /**
   * Expects [textureId, rate]. rate is read as a double, so both 1 and 1.5 pass through unchanged.
   */
  void app_player_speed(Object arg, j_2.d_2 result){
    if (!(arg instanceof ArrayList)){
      mainResult(result,false);
      return;
    }

    ArrayList<Object> array = (ArrayList<Object>)arg;
    if (array.size() != 2){
      mainResult(result,false);
      return;
    }

    long textureId = ((Number)array.get(0)).longValue();
    double rate = ((Number)array.get(1)).doubleValue();
    if (!players.containsKey(textureId)){
      mainResult(result,false);
      return;
    }
    long playerId = players.get(textureId);

    boolean success = AppPlayerApi.speed(playerId,rate);
    mainResult(result,success);
  }

  /**
   * Expects [textureId, frameRate]. intValue truncates the rate, so 29.97 is passed on as 29.
   */
  void app_player_changeCameraSourceVideoFrame(Object arg, j_2.d_2 result){
    if (!(arg instanceof ArrayList)){
      mainResult(result,false);
      return;
    }

    ArrayList<Object> array = (ArrayList<Object>)arg;
    if (array.size() != 2){
      mainResult(result,false);
      return;
    }

    int frameRate = ((Number)array.get(1)).intValue();

    long textureId = ((Number)array.get(0)).longValue();
    if (!players.containsKey(textureId)){
      mainResult(result,false);
      return;
    }
    long playerId = players.get(textureId);
    boolean success = AppPlayerApi.changeCameraSourceVideoFrame(playerId,frameRate);

    mainResult(result,success);
  }

  /**
   * Expects [textureId, byFront, format] for changeSize. Its return value is not read, so any
   * registered textureId replies true.
   */
  void app_player_change(Object arg, j_2.d_2 result){
    if (!(arg instanceof ArrayList)){
      mainResult(result,false);
      return;
    }

    ArrayList<Object> array = (ArrayList)arg;
    if (array.size() != 3){
      mainResult(result,false);
      return;
    }

    long textureId = ((Number)array.get(0)).longValue();
    int byFront = ((Number)array.get(1)).intValue();
    int format = ((Number)array.get(2)).intValue();

    if (!players.containsKey(textureId)){
      mainResult(result,false);
      return;
    }
    long playerId = players.get(textureId);

    AppPlayerApi.changeSize(playerId,byFront,format);
    mainResult(result,true);
  }

  /**
   * Expects [textureId, fix], both read as numbers, and replies setSoundTouch's result.
   */
  void app_player_soundTouch(Object arg, j_2.d_2 result){
    if (!(arg instanceof ArrayList)){
      mainResult(result,false);
      return;
    }

    ArrayList<Object> array = (ArrayList<Object>)arg;
    if (array.size() != 2){
      mainResult(result,false);
      return;
    }

    long textureId = ((Number)array.get(0)).longValue();
    int fix = ((Number)array.get(1)).intValue();

    if (!players.containsKey(textureId)){
      mainResult(result,false);
      return;
    }
    long playerId = players.get(textureId);
    boolean success = AppPlayerApi.setSoundTouch(playerId,fix);
    mainResult(result,success);
  }

  /**
   * Takes a one-element list rather than a bare number. A null element replies false instead of
   * failing when it is unboxed.
   */
  void app_player_clear(Object arg, j_2.d_2 result){
    if (!(arg instanceof ArrayList)){
      mainResult(result,false);
      return;
    }

    ArrayList<Object> array = (ArrayList<Object>)arg;
    if (array.size() != 1){
      mainResult(result,false);
      return;
    }

    Number textureId = (Number)array.get(0);
    if (textureId == null) {
      mainResult(result,false);
      return;
    }

    if (!players.containsKey(textureId.longValue())){
      mainResult(result,false);
      return;
    }
    long playerId = players.get(textureId.longValue());
    boolean success = AppPlayerApi.clearCache(playerId);
    mainResult(result,success);
  }

  /**
   * Reads a list of file paths at index 0, the destination at index 2 and the rotation at index 3.
   * The paths are copied into an array whose length goes along as the count. No player is
   * involved, so this works before any create.
   */
  void app_player_merge_ts_files(Object arg, j_2.d_2 result){

    if (!(arg instanceof ArrayList)){
      mainResult(result,false);
      return;
    }

    ArrayList<Object> array = (ArrayList) arg;
    if (array.size() != 4){
      mainResult(result,false);
      return;
    }

    ArrayList<String> files = (ArrayList<String>) array.get(0);

    String[] paths = new String[files.size()];
    for (int i = 0; i < files.size(); i++){
      paths[i] = files.get(i);
    }
    String dst = (String) array.get(2);
    int rotation = ((Number)array.get(3)).intValue();

    mainResult(result,AppPlayerApi.mergeTSFiles(paths,files.size(),dst,rotation));

  }

  /**
   * Expects [input, output] paths. There is no player lookup, and the reply is tsToMP4's result.
   */
  void app_player_ts_to_mp4_video(Object arg, j_2.d_2 result){

    if (!(arg instanceof ArrayList)){
      mainResult(result,false);
      return;
    }

    ArrayList<Object> array = (ArrayList<Object>) arg;
    if (array.size() != 2){
      mainResult(result,false);
      return;
    }

    String input = (String) array.get(0);
    String output = (String) array.get(1);
    boolean value = AppPlayerApi.tsToMP4(input,output);
    mainResult(result,value);

  }

  /**
   * time and fix are optional and default to 0. For example, [7, 120] calls setProgress(playerId,
   * 120, 0, 0), and [7, 120, 30] passes time 30 with fix 0.
   */
  void app_player_progress(Object arg, j_2.d_2 result){

    if (!(arg instanceof ArrayList)){
      mainResult(result,false);
      return;
    }

    ArrayList<Object> array = (ArrayList<Object>)arg;
    if (array.size() < 2){
      mainResult(result,false);
      return;
    }

    long textureId = ((Number)array.get(0)).longValue();
    int frame = ((Number)array.get(1)).intValue();
    if (!players.containsKey(textureId)){
      mainResult(result,false);
      return;
    }

    int time = 0;
    int fix = 0;
    if (array.size() > 2){
      time = ((Number)array.get(2)).intValue();
    }

    if (array.size() > 3){
      fix = ((Number)array.get(3)).intValue();
    }

    long playerId = players.get(textureId);
    boolean success = AppPlayerApi.setProgress(playerId,frame,time,fix);

    mainResult(result,success);

  }

  /**
   * Expects [textureId, path] and replies startDown's result. stop_down takes a one-element list
   * with only the textureId.
   */
  void app_player_start_down(Object arg, j_2.d_2 result){

    if (!(arg instanceof ArrayList)){
      mainResult(result,false);
      return;
    }

    ArrayList<Object> array = (ArrayList<Object>)arg;
    if (array.size() != 2){
      mainResult(result,false);
      return;
    }

    long textureId = ((Number)array.get(0)).longValue();
    String path = (String) array.get(1);
    if (!players.containsKey(textureId)){
      mainResult(result,false);
      return;
    }

    long playerId = players.get(textureId);
    boolean success = AppPlayerApi.startDown(playerId,path);

    mainResult(result,success);
  }

  void app_player_stop_down(Object arg, j_2.d_2 result){

    if (!(arg instanceof ArrayList)){
      mainResult(result,false);
      return;
    }

    ArrayList<Object> array = (ArrayList<Object>)arg;
    if (array.size() != 1){
      mainResult(result,false);
      return;
    }

    long textureId = ((Number)array.get(0)).longValue();
    if (!players.containsKey(textureId)){
      mainResult(result,false);
      return;
    }

    long playerId = players.get(textureId);
    boolean success = AppPlayerApi.stopDown(playerId);

    mainResult(result,success);
  }

  /**
   * Both ids must be registered, and each is translated to its playerId. For example, [7, 8] with
   * 7 mapped to 4096 and 8 mapped to 4097 calls enableSubPlayer(4096, 4097). The sub2 to sub4
   * variants share this shape and differ only in the AppPlayerApi method they call.
   */
  void app_player_enable_sub_player(Object arg, j_2.d_2 result){

    if (!(arg instanceof ArrayList)){
      mainResult(result,false);
      return;
    }

    ArrayList<Object> array = (ArrayList<Object>)arg;
    if (array.size() != 2){
      mainResult(result,false);
      return;
    }

    long textureId = ((Number)array.get(0)).longValue();
    long sub_textureId = ((Number)array.get(1)).longValue();
    if (!players.containsKey(textureId) || !players.containsKey(sub_textureId)){
      mainResult(result,false);
      return;
    }

    long playerId = players.get(textureId);
    long subId = players.get(sub_textureId);
    boolean success = AppPlayerApi.enableSubPlayer(playerId,subId);
    mainResult(result,success);
  }

  void app_player_enable_sub2_player(Object arg, j_2.d_2 result){
    if (!(arg instanceof ArrayList)){
      mainResult(result,false);
      return;
    }

    ArrayList<Object> array = (ArrayList<Object>)arg;
    if (array.size() != 2){
      mainResult(result,false);
      return;
    }

    long textureId = ((Number)array.get(0)).longValue();
    long sub_textureId = ((Number)array.get(1)).longValue();
    if (!players.containsKey(textureId) || !players.containsKey(sub_textureId)){
      mainResult(result,false);
      return;
    }

    long playerId = players.get(textureId);
    long subId = players.get(sub_textureId);
    boolean success = AppPlayerApi.enableSub2Player(playerId,subId);
    mainResult(result,success);
  }

  void app_player_enable_sub3_player(Object arg, j_2.d_2 result){
    if (!(arg instanceof ArrayList)){
      mainResult(result,false);
      return;
    }

    ArrayList<Object> array = (ArrayList<Object>)arg;
    if (array.size() != 2){
      mainResult(result,false);
      return;
    }

    long textureId = ((Number)array.get(0)).longValue();
    long sub_textureId = ((Number)array.get(1)).longValue();
    if (!players.containsKey(textureId) || !players.containsKey(sub_textureId)){
      mainResult(result,false);
      return;
    }

    long playerId = players.get(textureId);
    long subId = players.get(sub_textureId);
    boolean success = AppPlayerApi.enableSub3Player(playerId,subId);
    mainResult(result,success);
  }

  void app_player_enable_sub4_player(Object arg, j_2.d_2 result){
    if (!(arg instanceof ArrayList)){
      mainResult(result,false);
      return;
    }

    ArrayList<Object> array = (ArrayList<Object>)arg;
    if (array.size() != 2){
      mainResult(result,false);
      return;
    }

    long textureId = ((Number)array.get(0)).longValue();
    long sub_textureId = ((Number)array.get(1)).longValue();
    if (!players.containsKey(textureId) || !players.containsKey(sub_textureId)){
      mainResult(result,false);
      return;
    }

    long playerId = players.get(textureId);
    long subId = players.get(sub_textureId);
    boolean success = AppPlayerApi.enableSub4Player(playerId,subId);
    mainResult(result,success);
  }

  /**
   * Takes a bare textureId number and passes only its playerId to disableSubPlayer.
   */
  void app_player_disable_sub_player(Object arg, j_2.d_2 result){

    if (!(arg instanceof Number)){
      mainResult(result,false);
      return;
    }

    long textureId = ((Number)arg).longValue();
    if (!players.containsKey(textureId)){
      mainResult(result,false);
      return;
    }

    long playerId = players.get(textureId);
    boolean success = AppPlayerApi.disableSubPlayer(playerId);
    mainResult(result,success);
  }

  /**
   * Replies true only when getCameraPosition returns 1. For example, 0 or 2 both give false, and
   * so does an invalid argument, so false alone does not tell these cases apart.
   */
  void app_player_IsFront(Object arg, j_2.d_2 result){
    if (!(arg instanceof ArrayList)){
      mainResult(result,false);
      return;
    }

    ArrayList<Object> array = (ArrayList<Object>)arg;
    if (array.size() != 1){
      mainResult(result,false);
      return;
    }

    long textureId = ((Number)array.get(0)).longValue();
    if (!players.containsKey(textureId)){
      mainResult(result,false);
      return;
    }
    long playerId = players.get(textureId);
    int position = AppPlayerApi.getCameraPosition(playerId);
    boolean success = position == 1;
    mainResult(result,success);
  }

  /**
   * Expects [textureId, front] and replies switchCamera's result.
   */
  void app_player_flip_camera(Object arg, j_2.d_2 result){
    if (!(arg instanceof ArrayList)){
      mainResult(result,false);
      return;
    }

    ArrayList<Object> array = (ArrayList<Object>)arg;
    if (array.size() != 2){
      mainResult(result,false);
      return;
    }
    int front = ((Number) array.get(1)).intValue();
    long textureId = ((Number)array.get(0)).longValue();
    if (!players.containsKey(textureId)){
      mainResult(result,false);
      return;
    }
    long playerId = players.get(textureId);

    mainResult(result,AppPlayerApi.switchCamera(playerId,front));
  }

  /**
   * Expects [textureId, rate] for startVoiceRecord. stop_record, by contrast, takes a bare
   * textureId number.
   */
  void app_player_start_record(Object arg, j_2.d_2 result){
    if (!(arg instanceof ArrayList)){
      mainResult(result,false);
      return;
    }

    ArrayList<Object> array = (ArrayList<Object>)arg;
    if (array.size() != 2){
      mainResult(result,false);
      return;
    }

    long textureId = ((Number)array.get(0)).longValue();
    int rate = ((Number) array.get(1)).intValue();
    if (!players.containsKey(textureId)){
      mainResult(result,false);
      return;
    }

    long playerId = players.get(textureId);
    boolean success = AppPlayerApi.startVoiceRecord(playerId,rate);

    mainResult(result,success);

  }

  void app_player_stop_record(Object arg, j_2.d_2 result){
    if (!(arg instanceof Number)){
      mainResult(result,false);
      return;
    }

    long textureId = ((Number)arg).longValue();
    if (!players.containsKey(textureId)){
      mainResult(result,false);
      return;
    }

    long playerId = players.get(textureId);
    boolean success = AppPlayerApi.stopVoiceRecord(playerId);
    mainResult(result,success);

  }

  /**
   * Takes a bare textureId number, as stop_voice does.
   */
  void app_player_start_voice(Object arg, j_2.d_2 result){
    if (!(arg instanceof Number)){
      mainResult(result,false);
      return;
    }

    long textureId = ((Number)arg).longValue();
    if (!players.containsKey(textureId)){
      mainResult(result,false);
      return;
    }

    long playerId = players.get(textureId);
    boolean success = AppPlayerApi.startVoice(playerId);
    mainResult(result,success);

  }

  void app_player_stop_voice(Object arg, j_2.d_2 result){
    if (!(arg instanceof Number)){
      mainResult(result,false);
      return;
    }

    long textureId = ((Number)arg).longValue();
    if (!players.containsKey(textureId)){
      mainResult(result,false);
      return;
    }

    long playerId = players.get(textureId);
    boolean success = AppPlayerApi.stopVoice(playerId);
    mainResult(result,success);
  }

  /**
   * Expects exactly seven elements: textureId, path, scale, format, cx, cy and quality. cx and cy
   * accept any number and are narrowed to float.
   */
  void app_player_screenshot(Object arg, j_2.d_2 result){

    if (!(arg instanceof ArrayList)){
      mainResult(result,false);
      return;
    }

    ArrayList<Object> array = (ArrayList<Object>)arg;
    if (array.size() != 7){
      mainResult(result,false);
      return;
    }

    long textureId = ((Number)array.get(0)).longValue();
    String path = (String)array.get(1);
    int scale = ((Number)array.get(2)).intValue();
    int format = ((Number)array.get(3)).intValue();

    float cx = ((Number)array.get(4)).floatValue();
    float cy = ((Number)array.get(5)).floatValue();
    int quality = ((Number)array.get(6)).intValue();

    if (!players.containsKey(textureId)){
      mainResult(result,false);
      return;
    }

    long playerId = players.get(textureId);
    boolean success = AppPlayerApi.screenshot(playerId,path,scale,format,cx,cy,quality);
    mainResult(result,success);
  }

  /**
   * Keyed by a uuid string, not a textureId, so no player lookup happens. The local named channel
   * hides the field of the same name only inside this method.
   */
  void app_player_save_wave(Object arg, j_2.d_2 result){

    if (!(arg instanceof ArrayList)){
      mainResult(result,false);
      return;
    }

    ArrayList<Object> array = (ArrayList<Object>)arg;
    if (array.size() != 5){
      mainResult(result,false);
      return;
    }

    String uuid = (String) array.get(0);
    String path = (String) array.get(1);
    int format = ((Number)array.get(2)).intValue();
    int channel = ((Number)array.get(3)).intValue();
    int rate = ((Number)array.get(4)).intValue();
    boolean success = AppPlayerApi.saveWAVE(uuid,path,format,channel,rate);
    mainResult(result,success);
  }

  /**
   * Expects [textureId, path, start, duration], with start and duration read as ints.
   */
  void app_player_save(Object arg, j_2.d_2 result){

    if (!(arg instanceof ArrayList)){
      mainResult(result,false);
      return;
    }

    ArrayList<Object> array = (ArrayList<Object>)arg;
    if (array.size() != 4){
      mainResult(result,false);
      return;
    }

    long textureId = ((Number)array.get(0)).longValue();
    String path = (String) array.get(1);
    int start = ((Number)array.get(2)).intValue();
    int duration = ((Number)array.get(3)).intValue();

    if (!players.containsKey(textureId)){
      mainResult(result,false);
      return;
    }

    long playerId = players.get(textureId);
    boolean success = AppPlayerApi.save(playerId,path,start,duration);
    mainResult(result,success);
  }

  /**
   * Expects five elements: textureId, path, start, recordId and duration. saveNVR receives them in
   * that same order.
   */
  void app_player_save_nvr(Object arg, j_2.d_2 result){

    if (!(arg instanceof ArrayList)){
      mainResult(result,false);
      return;
    }

    ArrayList<Object> array = (ArrayList<Object>)arg;
    if (array.size() != 5){
      mainResult(result,false);
      return;
    }

    long textureId = ((Number)array.get(0)).longValue();
    String path = (String) array.get(1);
    int start = ((Number)array.get(2)).intValue();
    int recordId = ((Number)array.get(3)).intValue();
    int duration = ((Number)array.get(4)).intValue();

    if (!players.containsKey(textureId)){
      mainResult(result,false);
      return;
    }

    long playerId = players.get(textureId);
    boolean success = AppPlayerApi.saveNVR(playerId,path,start,recordId,duration);
    mainResult(result,success);
  }

  /**
   * Keyed by uuid, with no player lookup. The list must hold exactly six elements, of which
   * indices 0 to 4 are read, and start, duration and recordId are passed in that order.
   */
  void app_player_save_mp4(Object arg, j_2.d_2 result){

    if (!(arg instanceof ArrayList)){
      mainResult(result,false);
      return;
    }

    ArrayList<Object> array = (ArrayList<Object>)arg;
    if (array.size() != 6){
      mainResult(result,false);
      return;
    }

    String uuid = (String) array.get(0);
    String path = (String) array.get(1);
    int start = ((Number)array.get(2)).intValue();
    int duration = ((Number)array.get(3)).intValue();
    int recordId = ((Number)array.get(4)).intValue();

    boolean success = AppPlayerApi.saveMP4(uuid,path,start,duration,recordId);
    mainResult(result,success);
  }

  /**
   * Expects [path, dst, rate] with rate read as a double. No player is involved.
   */
  void app_player_save_mp4_rate(Object arg, j_2.d_2 result){

    if (!(arg instanceof ArrayList)){
      mainResult(result,false);
      return;
    }

    ArrayList<Object> array = (ArrayList<Object>)arg;
    if (array.size() != 3){
      mainResult(result,false);
      return;
    }

    String path = (String) array.get(0);
    String dst = (String) array.get(1);
    double rate = ((Number)array.get(2)).doubleValue();

    boolean success = AppPlayerApi.saveMP4Rate(path,dst,rate);
    mainResult(result,success);
  }


  /**
   * Every handler replies through here, so result.a runs on the main looper even when the handler
   * ran on the executor. Create's reply is posted too, so it arrives on a later turn of the main
   * loop.
   */
  private void mainResult(j_2.d_2 result, final Object object){
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        result.a(object);
      }
    });
  }

  /**
   * Events are lists whose first element is the playerId, not the textureId, so a receiver must
   * match them against the playerId that create returned. The four callbacks differ only by list
   * length: 4 here, 7 for GPS, 8 for draw info and 10 for progress.
   */
  @Override
  public void app_player_head_info(long playerId,int width,int height,int totalFrame) {
    // The first check avoids building a list when nobody listens. The list is built on the calling
    // thread, and only its delivery is posted.
    if (eventSink != null){

      ArrayList<Object> event = new ArrayList(4);
      event.add(playerId);
      event.add(width);
      event.add(height);
      event.add(totalFrame);
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          if (eventSink != null){
            eventSink.a(event);
          }
        }
      });
    }
  }

  /**
   * Seven elements: playerId, playTime and frame, then lon, lat, angle and speed as floats.
   */
  @Override
  public void app_player_gps_info(long playerId,int playTime,int frame,float lon,float lat,float angle,float speed) {
    if (eventSink != null){

      ArrayList<Object> event = new ArrayList(7);
      event.add(playerId);
      event.add(playTime);
      event.add(frame);
      event.add(lon);
      event.add(lat);
      event.add(angle);
      event.add(speed);
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          if (eventSink != null){
            eventSink.a(event);
          }
        }
      });
    }
  }

  /**
   * Eight elements. The coordinates follow the parameter order x1, x2, y1, y2, not point pairs.
   */
  @Override
  public void app_player_draw_info(long playerId,int width,int height,int f,float x1,float x2,float y1,float y2) {
    if (eventSink != null){

      ArrayList<Object> event = new ArrayList(7);
      event.add(playerId);
      event.add(width);
      event.add(height);
      event.add(f);
      event.add(x1);
      event.add(x2);
      event.add(y1);
      event.add(y2);
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          if (eventSink != null){
            eventSink.a(event);
          }
        }
      });
    }
  }

  /**
   * Shares its name with the call handler app_player_progress(Object, result), which sets a
   * position. This overload is the AppPlayerApi callback and sends ten elements, with reserve1 and
   * reserve2 kept as long.
   */
  @Override
  public void app_player_progress(long playerId, int playTime, int video, int audio, int speed, int status, int errorCode, int timeStamp, long reserve1, long reserve2) {
    if (eventSink != null){

      ArrayList<Object> event = new ArrayList(9);
      event.add(playerId);
      event.add(playTime);
      event.add(video);
      event.add(audio);
      event.add(speed);
      event.add(status);
      event.add(errorCode);
      event.add(timeStamp);
      event.add(reserve1);
      event.add(reserve2);

      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          if (eventSink != null){
            eventSink.a(event);
          }
        }
      });


    }

  }

}
