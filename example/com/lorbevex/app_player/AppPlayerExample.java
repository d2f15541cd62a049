/*
 * Runs the plug-in under Robolectric the way a Flutter host would, so that a file of calls can be
 * replayed against it and each reply printed. run attaches AppPlayerPlugin to a binding built on a
 * Messenger and listens on the event channel. It then turns each line of the file into a method
 * name and a codec-shaped argument through codecValue, and sends it with call, which idles the
 * main looper until the reply arrives. The tests reuse call and NOT_IMPLEMENTED, which is why both
 * are public and static.
 */
package com.lorbevex.app_player;

import static org.junit.Assert.assertTrue;

import fc.Messenger;
import fc.j_2;

import io.flutter.view.TextureRegistry;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import wb.a_2;

/**
 * The Flutter host's part, run under Robolectric: attaches the plug-in, listens on "app_player/event",
 * sends each call of the calls file (-Dcalls, one "method jsonArgument" a line) on "app_player" and prints
 * its reply, then cancels the listener and detaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPlayerExample {

  /**
   * Stands in for the reply when the callback's c() runs, which Messenger.send does when no method
   * handler is set for the channel. Tests compare replies against this value.
   */
  public static final String NOT_IMPLEMENTED = "not implemented";

  /** Sends a call as the Dart side does and idles the main looper until the reply comes, at most 10 s. */
  public static Object call(Messenger messenger, String method, Object argument) throws InterruptedException {
    // One-element arrays let the anonymous callback write back into these locals. The separate
    // flag keeps a legitimate null reply apart from no reply yet.
    Object[] reply = new Object[1];
    boolean[] replied = new boolean[1];
    messenger.send("app_player", method, argument, new j_2.d_2() {
      @Override
      public void a(Object result) {
        reply[0] = result;
        replied[0] = true;
      }

      @Override
      public void c() {
        reply[0] = NOT_IMPLEMENTED;
        replied[0] = true;
      }
    });
    // The reply may come during send itself, or only after work posted to the main looper has run.
    // So each round idles the looper first and sleeps 1 ms only while still waiting. The 10000
    // rounds give about 10 s of sleeping before the assert below fails.
    for (int i = 0; i < 10000 && !replied[0]; i++) {
      ShadowLooper.idleMainLooper();
      if (!replied[0]) {
        Thread.sleep(1);
      }
    }
    assertTrue("no reply to " + method, replied[0]);
    return reply[0];
  }

  /** Turns org.json values into what Flutter's standard codec hands a plug-in. */
  static Object codecValue(Object json) {
    // Arrays become ArrayLists, converted element by element, so nesting keeps its shape. For
    // example, [1, ["a"], null] becomes an ArrayList holding 1, an ArrayList holding "a", and
    // null.
    if (json instanceof JSONArray) {
      JSONArray array = (JSONArray) json;
      ArrayList<Object> list = new ArrayList<>();
      for (int i = 0; i < array.length(); i++) {
        list.add(codecValue(array.opt(i)));
      }
      return list;
    }
    // JSONObject.NULL becomes a real null. Numbers, strings and booleans pass through as the
    // tokener produced them.
    return json == JSONObject.NULL ? null : json;
  }

  @Test
  public void run() throws Exception {
    Messenger messenger = new Messenger();
    a_2.b_2 binding = new a_2.b_2(RuntimeEnvironment.getApplication(), messenger, new TextureRegistry());
    AppPlayerPlugin plugin = new AppPlayerPlugin();
    plugin.onAttachedToEngine(binding);
    messenger.listen("app_player/event", null, event -> System.out.println("event " + event));

    // Reads the file named by the calls system property, or example/calls.txt relative to the
    // working directory when the property is not set.
    for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
      line = line.trim();
      if (line.isEmpty()) {
        continue;
      }
      // Only the first space splits the line, so the JSON argument may itself contain spaces. A
      // line with no space is sent with the JSON null, which codecValue turns into null. For
      // example, "app_player_stop 1" sends the method app_player_stop with Integer 1.
      int space = line.indexOf(' ');
      String method = space < 0 ? line : line.substring(0, space);
      String json = space < 0 ? "null" : line.substring(space + 1).trim();
      Object reply = call(messenger, method, codecValue(new JSONTokener(json).nextValue()));
      System.out.println(method + " " + json + " -> " + reply);
    }

    // Runs any events still queued on the main looper, so they print before the listener is
    // cancelled and the plug-in is detached.
    ShadowLooper.idleMainLooper();
    messenger.cancel("app_player/event", null);
    plugin.onDetachedFromEngine(binding);
  }
}
