// Stand-in for the Flutter engine's binary messenger: it keeps each channel's handler by channel name,
// and lets the host send method calls and listen or cancel on event channels by name.
package fc;

import java.util.HashMap;

public class Messenger {

  private final HashMap<String, j_2.c_2> methodHandlers = new HashMap<>();
  private final HashMap<String, c_2.d_2> streamHandlers = new HashMap<>();

  /** A null handler reads as none. */
  synchronized void setMethodHandler(String channel, j_2.c_2 handler) {
    methodHandlers.put(channel, handler);
  }

  synchronized void setStreamHandler(String channel, c_2.d_2 handler) {
    streamHandlers.put(channel, handler);
  }

  /**
   * Sends a method call to the channel's handler; with no handler the call is not implemented.
   */
  public void send(String channel, String method, Object argument, j_2.d_2 result) {
    j_2.c_2 handler;
    synchronized (this) {
      handler = methodHandlers.get(channel);
    }
    if (handler == null) {
      result.c();
    } else {
      handler.onMethodCall(new i_2(method, argument), result);
    }
  }

  /**
   * Starts listening on an event channel; false when nothing handles it.
   */
  public boolean listen(String channel, Object arguments, c_2.b_2 sink) {
    c_2.d_2 handler;
    synchronized (this) {
      handler = streamHandlers.get(channel);
    }
    if (handler != null) {
      handler.onListen(arguments, sink);
    }
    return handler != null;
  }

  public boolean cancel(String channel, Object arguments) {
    c_2.d_2 handler;
    synchronized (this) {
      handler = streamHandlers.get(channel);
    }
    if (handler != null) {
      handler.onCancel(arguments);
    }
    return handler != null;
  }
}
