// Stand-in for the Flutter engine's event channel, its stream handler and its sink, under their minified names.
package fc;

public class c_2 {

  private final Messenger messenger;
  private final String name;

  public c_2(Messenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  /**
   * Sets the channel's stream handler; null removes it.
   */
  public void d(d_2 handler) {
    messenger.setStreamHandler(name, handler);
  }

  public interface d_2 {
    void onListen(Object arguments, b_2 events);

    void onCancel(Object arguments);
  }

  /**
   * Lacks the engine sink's error and endOfStream replies.
   */
  public interface b_2 {
    void a(Object event);
  }
}
