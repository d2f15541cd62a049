/*
 * Checks AppPlayerPlugin end to end against the stub engine. Each test sends method calls through
 * the shared Messenger with AppPlayerExample.call and asserts on the reply; some tests also
 * collect what reaches the event channel. The binding's TextureRegistry records every entry it
 * hands out and every release, so tests can match texture ids and released textures. Method calls
 * address a player by the textureId from the create reply, while the engine callbacks and the
 * events carry the playerId. The helpers build on one another: create, then withSource, then
 * playing.
 */
package com.lorbevex.app_player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fc.Messenger;

import io.flutter.view.TextureRegistry;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import wb.a_2;

/** Drives AppPlayerPlugin as Flutter does: through the binding, "app_player" and "app_player/event". */
@RunWith(RobolectricTestRunner.class)
public class AppPlayerPluginTest {

  /**
   * Holds the files that path() names, so that screenshots, clips, downloads and merges write
   * under a folder that exists and is removed after each test.
   */
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  private final Messenger messenger = new Messenger();
  /**
   * Every entry the registry has handed out, in order, so a create reply's textureId can be
   * checked against it.
   */
  private final List<TextureRegistry.SurfaceTextureEntry> textures = new ArrayList<>();
  /**
   * Ids of the entries whose release ran, in the order they were released.
   */
  private final List<Long> released = new ArrayList<>();
  /**
   * Whatever reaches the event sink once a test listens. Each event is one engine callback's
   * values as a list, led by the playerId.
   */
  private final List<Object> events = new ArrayList<>();
  /**
   * Each entry that super.c() returns is rewrapped with the same id and SurfaceTexture. This lets
   * the wrapper record the release before the base release runs on it.
   */
  private final a_2.b_2 binding = new a_2.b_2(RuntimeEnvironment.getApplication(), messenger, new TextureRegistry() {
    @Override
    public SurfaceTextureEntry c() {
      SurfaceTextureEntry made = super.c();
      SurfaceTextureEntry entry = new SurfaceTextureEntry(made.id(), made.surfaceTexture()) {
        @Override
        public void release() {
          released.add(id());
          super.release();
        }
      };
      textures.add(entry);
      return entry;
    }
  });
  private final AppPlayerPlugin plugin = new AppPlayerPlugin();

  /**
   * Runs before every test, so each test's calls find the plug-in's handlers on the messenger.
   */
  @Before
  public void attach() {
    plugin.onAttachedToEngine(binding);
  }

  private Object call(String method, Object argument) throws InterruptedException {
    return AppPlayerExample.call(messenger, method, argument);
  }

  /**
   * Returns a growable ArrayList, the same list type codecValue builds, rather than the fixed-size
   * view that Arrays.asList gives.
   */
  private static ArrayList<Object> list(Object... values) {
    return new ArrayList<>(Arrays.asList(values));
  }

  /**
   * Sends the four create values: width, a height of 480, byFront and a last 0. Per the asserts
   * below, the reply is a map with result, textureId and playerId.
   */
  private Map<?, ?> createReply(int width, int byFront) throws InterruptedException {
    return (Map<?, ?>) call("app_player_create", list(width, 480, byFront, 0));
  }

  /**
   * Later calls name the player by this textureId, not by its playerId.
   */
  private long create() throws InterruptedException {
    return (Long) createReply(640, 0).get("textureId");
  }

  /**
   * Type 3 is the ordinal of AppPlayerLocalSource in the stub's enum, since the Dart side sends
   * source types as ordinals.
   */
  private long withSource(String source) throws InterruptedException {
    long id = create();
    assertEquals(true, call("app_player_source", list(id, 3, source)));
    return id;
  }

  private long playing(String source) throws InterruptedException {
    long id = withSource(source);
    assertEquals(true, call("app_player_start", id));
    return id;
  }

  /**
   * The file need not exist; the stub's checks on output paths only require an existing parent
   * folder, which the temporary root is.
   */
  private String path(String name) {
    return new File(folder.getRoot(), name).getPath();
  }

  @Test
  public void attachRegistersBothChannelsAndDetachRemovesThem() throws Exception {
    assertTrue(messenger.listen("app_player/event", null, events::add));
    assertEquals(true, createReply(640, 0).get("result"));

    plugin.onDetachedFromEngine(binding);
    assertEquals(AppPlayerExample.NOT_IMPLEMENTED, call("app_player_start", 1));
    assertFalse(messenger.listen("app_player/event", null, events::add));
  }

  @Test
  public void eventsReachTheListenerInOrderUntilCancelAndAreLogged() throws Exception {
    // vp_log.txt keeps growing across runs, so only the text after its length at the start is
    // searched. That length is 0 when the file is new.
    File log = new File(System.getProperty("java.io.tmpdir"), "vp_log.txt");
    int logged = log.exists() ? Files.readString(log.toPath()).length() : 0;
    messenger.listen("app_player/event", null, events::add);
    Map<?, ?> created = createReply(640, 0);
    long playerId = (Long) created.get("playerId");
    call("app_player_source", list(created.get("textureId"), 3, "a.ts"));
    call("app_player_start", created.get("textureId"));
    // Calls the plug-in's gps and draw callbacks directly with the playerId. Idling the main
    // looper then lets anything posted there reach the sink before the asserts.
    plugin.app_player_gps_info(playerId, 5, 6, 1.5f, 2.5f, 3f, 4f);
    plugin.app_player_draw_info(playerId, 640, 480, 1, 0.1f, 0.2f, 0.3f, 0.4f);
    ShadowLooper.idleMainLooper();

    // The expected order is: head info from start (640, 480 and a total frame of 0); then start's
    // progress report with its ten values; then the gps and draw values just sent. Each event is
    // led by the playerId.
    assertEquals(list(playerId, 640, 480, 0), events.get(0));
    assertEquals(10, ((List<?>) events.get(1)).size());
    assertEquals(playerId, ((List<?>) events.get(1)).get(0));
    assertEquals(list(playerId, 5, 6, 1.5f, 2.5f, 3f, 4f), events.get(2));
    assertEquals(list(playerId, 640, 480, 1, 0.1f, 0.2f, 0.3f, 0.4f), events.get(3));
    assertTrue(Files.readString(log.toPath()).substring(logged).contains("onListen events :false"));

    messenger.cancel("app_player/event", null);
    // After cancel, neither a direct callback nor a seek's progress report may add an event, so
    // the count stays at the four checked above.
    plugin.app_player_gps_info(playerId, 5, 6, 1.5f, 2.5f, 3f, 4f);
    call("app_player_progress", list(created.get("textureId"), 10));
    assertEquals(4, events.size());
    assertTrue(Files.readString(log.toPath()).substring(logged).contains("onCancel events :false"));
  }

  @Test
  public void createRepliesIdsAndZeroIdsWhenTheEngineRefuses() throws Exception {
    // The first texture made in this test must carry the reply's textureId. The playerId is only
    // checked to be above 0, because the stub's ids keep counting up from 1.
    Map<?, ?> reply = createReply(640, 0);
    assertEquals(true, reply.get("result"));
    assertEquals(textures.get(0).id(), reply.get("textureId"));
    assertTrue((Long) reply.get("playerId") > 0);

    // A width of 0 makes the stub's createPlayer return 0. The reply must then have result false
    // and both ids as the Integer 0, since assertEquals(Object, Object) would not match a Long 0.
    reply = createReply(0, 0);
    assertEquals(false, reply.get("result"));
    assertEquals(0, reply.get("textureId"));
    assertEquals(0, reply.get("playerId"));
  }

  @Test
  public void sourceIsSetAndAnEmptyOneRefused() throws Exception {
    // Type 0 with a list of paths and type 1 with a list of numbers are both accepted. A local
    // source given as an empty string is refused; the stub's setPlayerSource fails only when path,
    // paths, number and numbers are all empty.
    long id = create();
    assertEquals(true, call("app_player_source", list(id, 0, list("a", "b"))));
    assertEquals(true, call("app_player_source", list(id, 1, list(1700000000L, 2))));
    assertEquals(false, call("app_player_source", list(id, 3, "")));
  }

  @Test
  public void newSourceStopsOnlyPlayersOnTheSameSource() throws Exception {
    // Two players play different files. A third player set to a.ts is expected to stop the first
    // one, so pausing it fails because it is no longer playing. The c.ts player still pauses.
    long same = playing("a.ts");
    long other = playing("c.ts");
    withSource("a.ts");
    assertEquals(false, call("app_player_pause", same));
    assertEquals(true, call("app_player_pause", other));
  }

  @Test
  public void destroyForgetsThePlayerAndReleasesItsTexture() throws Exception {
    // released must hold exactly this texture id. The destroyed player must no longer answer a
    // change.
    long id = playing("a.ts");
    assertEquals(true, call("app_player_destroy", id));
    assertEquals(Arrays.asList(id), released);
    assertEquals(false, call("app_player_change", list(id, 1, 0)));
  }

  @Test
  public void playbackStartsPausesResumesAndStops() throws Exception {
    // Follows the stub's states. Pause fails while stopped, start sets playing, and pause and
    // resume swap playing and paused. Stop sets stopped, and resume then fails because only a
    // paused player resumes.
    long id = withSource("a.ts");
    assertEquals(false, call("app_player_pause", id));
    assertEquals(true, call("app_player_start", id));
    assertEquals(true, call("app_player_pause", id));
    assertEquals(true, call("app_player_resume", id));
    assertEquals(true, call("app_player_stop", id));
    assertEquals(false, call("app_player_resume", id));
  }

  @Test
  public void speedTakesAnIntOrADouble() throws Exception {
    long id = create();
    // The rate arrives as an Integer (2) or a Double (0.5), and both must be taken. A rate of 0 is
    // refused, since the stub rejects rates not above 0.
    assertEquals(true, call("app_player_speed", list(id, 2)));
    assertEquals(true, call("app_player_speed", list(id, 0.5)));
    assertEquals(false, call("app_player_speed", list(id, 0)));
  }

  @Test
  public void seekSendsTheFrameAndTimeZeroWhenLeftOut() throws Exception {
    // Each seek's progress report is the last event, and its second and third values are playTime
    // and the frame. A two-value call sends frame 120 with time 0, giving [0, 120]. list(id, 130,
    // 40, 1) makes 130 the frame and 40 the time, giving [40, 130].
    messenger.listen("app_player/event", null, events::add);
    long id = playing("a.ts");
    assertEquals(true, call("app_player_progress", list(id, 120)));
    List<?> progress = (List<?>) events.get(events.size() - 1);
    assertEquals(Arrays.asList(0, 120), progress.subList(1, 3));
    assertEquals(true, call("app_player_progress", list(id, 130, 40, 1)));
    progress = (List<?>) events.get(events.size() - 1);
    assertEquals(Arrays.asList(40, 130), progress.subList(1, 3));
  }

  @Test
  public void soundTouchAndClearCacheAnswerForTheirPlayer() throws Exception {
    long id = create();
    // In the stub, both calls succeed for any known player whatever the other values.
    assertEquals(true, call("app_player_soundTouch", list(id, 3)));
    assertEquals(true, call("app_player_clear", list(id)));
  }

  @Test
  public void screenshotChecksItsValues() throws Exception {
    long id = withSource("a.ts");
    // The values are path, scale 1, format 0, centre 0.5 and 0.5, and quality. The stub takes a
    // quality from 0 to 100, so 90 passes and 101 fails.
    assertEquals(true, call("app_player_screenshot", list(id, path("s.jpg"), 1, 0, 0.5, 0.5, 90)));
    assertEquals(false, call("app_player_screenshot", list(id, path("s.jpg"), 1, 0, 0.5, 0.5, 101)));
  }

  @Test
  public void voiceRecordAndTalkStartAndStopOnce() throws Exception {
    long id = create();
    // The stub refuses to set a state a player already has, so a second start or a second stop
    // fails. The record rate must also be above 0.
    assertEquals(true, call("app_player_start_record", list(id, 8000)));
    assertEquals(false, call("app_player_start_record", list(id, 8000)));
    assertEquals(true, call("app_player_stop_record", id));
    assertEquals(true, call("app_player_start_voice", id));
    assertEquals(true, call("app_player_stop_voice", id));
    assertEquals(false, call("app_player_stop_voice", id));
  }

  @Test
  public void cameraPositionFollowsCreateFlipAndChange() throws Exception {
    // The player is created with byFront 1, so it reads as front. flip_camera to 2 makes it read
    // as not front, and a change with 1 sets it back. A frame rate of 25 passes and 0 fails.
    long id = (Long) createReply(640, 1).get("textureId");
    assertEquals(true, call("isFrontCamera", list(id)));
    assertEquals(true, call("flip_camera", list(id, 2)));
    assertEquals(false, call("isFrontCamera", list(id)));
    assertEquals(true, call("app_player_change", list(id, 1, 0)));
    assertEquals(true, call("isFrontCamera", list(id)));
    assertEquals(true, call("changeCameraFrameRate", list(id, 25)));
    assertEquals(false, call("changeCameraFrameRate", list(id, 0)));
  }

  @Test
  public void downloadStartsAndStops() throws Exception {
    long id = create();
    // The download path only needs an existing parent folder. Stopping a second time fails because
    // the download is already off.
    assertEquals(true, call("app_player_start_down", list(id, path("d.ts"))));
    assertEquals(true, call("app_player_stop_down", list(id)));
    assertEquals(false, call("app_player_stop_down", list(id)));
  }

  @Test
  public void subPlayersFillEachSlotAndDisable() throws Exception {
    long main = create();
    long sub = create();
    // Every slot takes another known player and refuses the main player as its own sub. Disable
    // clears all four slots and reports whether any was filled, so a second disable fails.
    for (String method : new String[] {"app_player_enable_sub_player", "app_player_enable_sub2_player",
        "app_player_enable_sub3_player", "app_player_enable_sub4_player"}) {
      assertEquals(method, true, call(method, list(main, sub)));
      assertEquals(method, false, call(method, list(main, main)));
    }
    assertEquals(true, call("app_player_disable_sub_player", main));
    assertEquals(false, call("app_player_disable_sub_player", main));
  }

  @Test
  public void clipsAreSavedWithTheirValuesInOrder() throws Exception {
    long id = withSource("a.ts");
    // save takes a start and a duration, and a duration of 0 fails; save_nvr puts a record id
    // between the two. save_mp4 and save_wave need no player, only a non-empty uuid, an existing
    // folder and values above 0.
    assertEquals(true, call("app_player_save", list(id, path("c.ts"), 0, 10)));
    assertEquals(false, call("app_player_save", list(id, path("c.ts"), 0, 0)));
    assertEquals(true, call("app_player_save_nvr", list(id, path("c.ts"), 0, 0, 10)));
    assertEquals(true, call("app_player_save_mp4", list("uuid", path("c.mp4"), 0, 10, 0, 0)));
    assertEquals(true, call("app_player_save_wave", list("uuid", path("c.wav"), 0, 1, 8000)));
    assertEquals(false, call("app_player_save_wave", list("", path("c.wav"), 0, 1, 8000)));
  }

  @Test
  public void filesAreMergedAndConvertedWithoutAPlayer() throws Exception {
    // The merged file must hold the inputs' bytes in list order, "ab" then "cd". Conversions need
    // an existing input file, so none.ts fails.
    Files.writeString(folder.newFile("1.ts").toPath(), "ab");
    Files.writeString(folder.newFile("2.ts").toPath(), "cd");
    assertEquals(true, call("app_player_merge_ts_files", list(list(path("1.ts"), path("2.ts")), 0, path("m.ts"), 0)));
    assertArrayEquals("abcd".getBytes(), Files.readAllBytes(new File(path("m.ts")).toPath()));
    assertEquals(true, call("app_player_ts_to_mp4_video", list(path("m.ts"), path("m.mp4"))));
    assertEquals(true, call("app_player_save_mp4_rate", list(path("m.ts"), path("r.mp4"), 1.5)));
    assertEquals(false, call("app_player_ts_to_mp4_video", list(path("none.ts"), path("m.mp4"))));
  }

  @Test
  public void unknownMethodIsNotImplemented() throws Exception {
    // Expects app_player_volume to go unhandled, so the reply comes through c() and reads as
    // NOT_IMPLEMENTED.
    assertEquals(AppPlayerExample.NOT_IMPLEMENTED, call("app_player_volume", list(1, 50)));
  }

  @Test
  public void malformedArgumentsReplyFalse() throws Exception {
    // Each call has the wrong number or kind of arguments. Some carry too few or too many values,
    // a bare id where a list is expected or a list where a bare id is, a string id, or a null in
    // place of the id. Every one must reply false. An exception in the handler would reach the
    // test directly, since Messenger calls the handler on this thread, and a missing reply fails
    // call's assert.
    long id = withSource("a.ts");
    Object[][] calls = {
        {"app_player_source", list(id, 3)}, {"app_player_destroy", list(id)}, {"app_player_start", list(id)},
        {"app_player_stop", "1"}, {"app_player_pause", list(id)}, {"app_player_resume", list(id)},
        {"app_player_speed", list(id)}, {"app_player_progress", list(id)}, {"app_player_soundTouch", id},
        {"app_player_screenshot", list(id, path("s.jpg"))}, {"app_player_start_record", id},
        {"app_player_stop_record", list(id)}, {"app_player_start_voice", list(id)},
        {"app_player_stop_voice", list(id)}, {"flip_camera", id}, {"isFrontCamera", id},
        {"changeCameraFrameRate", list(id)}, {"app_player_change", list(id, 1)},
        {"app_player_start_down", list(id)}, {"app_player_stop_down", id},
        {"app_player_enable_sub_player", list(id)}, {"app_player_enable_sub2_player", id},
        {"app_player_enable_sub3_player", list(id)}, {"app_player_enable_sub4_player", list(id, id, id)},
        {"app_player_disable_sub_player", list(id)}, {"app_player_clear", id}, {"app_player_clear", list((Object) null)},
        {"app_player_save", list(id, path("c.ts"), 0)}, {"app_player_save_nvr", list(id, path("c.ts"), 0, 10)},
        {"app_player_save_mp4", list("uuid", path("c.mp4"), 0, 10, 0)},
        {"app_player_save_wave", list("uuid", path("c.wav"), 0, 1)}, {"app_player_merge_ts_files", "x"},
        {"app_player_ts_to_mp4_video", list(path("m.ts"))}, {"app_player_save_mp4_rate", list(path("m.ts"))}};
    for (Object[] c : calls) {
      assertEquals(c[0] + " " + c[1], false, call((String) c[0], c[1]));
    }
    // create is checked separately because it replies with a map. Three values, or a bare width,
    // must give result false.
    assertEquals(false, ((Map<?, ?>) call("app_player_create", list(640, 480, 0))).get("result"));
    assertEquals(false, ((Map<?, ?>) call("app_player_create", 640)).get("result"));
  }

  @Test
  public void unknownTextureIdRepliesFalse() throws Exception {
    // 99 is taken to be an id that no texture in this test has. known has a source, so any failure
    // comes from the unknown id alone. Sub-player calls put the unknown id on either side, as main
    // or as sub.
    long known = withSource("a.ts");
    long id = 99;
    Object[][] calls = {
        {"app_player_source", list(id, 3, "b.ts")}, {"app_player_destroy", id}, {"app_player_start", id},
        {"app_player_stop", id}, {"app_player_pause", id}, {"app_player_resume", id},
        {"app_player_speed", list(id, 2)}, {"app_player_progress", list(id, 1)},
        {"app_player_soundTouch", list(id, 1)}, {"app_player_screenshot", list(id, path("s.jpg"), 1, 0, 0, 0, 90)},
        {"app_player_start_record", list(id, 8000)}, {"app_player_stop_record", id},
        {"app_player_start_voice", id}, {"app_player_stop_voice", id}, {"app_player_change", list(id, 1, 0)},
        {"app_player_start_down", list(id, path("d.ts"))}, {"app_player_stop_down", list(id)},
        {"app_player_enable_sub_player", list(known, id)}, {"app_player_enable_sub2_player", list(id, known)},
        {"app_player_enable_sub3_player", list(known, id)}, {"app_player_enable_sub4_player", list(id, known)},
        {"app_player_disable_sub_player", id}, {"app_player_clear", list(id)},
        {"app_player_save", list(id, path("c.ts"), 0, 10)}, {"app_player_save_nvr", list(id, path("c.ts"), 0, 0, 10)},
        {"changeCameraFrameRate", list(id, 25)}, {"isFrontCamera", list(id)}, {"flip_camera", list(id, 1)}};
    for (Object[] c : calls) {
      assertEquals(c[0] + " " + c[1], false, call((String) c[0], c[1]));
    }
  }
}
