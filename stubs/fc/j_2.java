// Stand-in for the Flutter engine's method channel, its handler and its result, under their minified names.
package fc;

public class j_2 {

  private final Messenger messenger;
  private final String name;

  public j_2(Messenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  /**
   * Sets the channel's handler; null removes it.
   */
  public void e(c_2 handler) {
    messenger.setMethodHandler(name, handler);
  }

  public interface c_2 {
    void onMethodCall(i_2 call, d_2 result);
  }

  /**
   * Lacks the engine result's error reply with code, message and details.
   */
  public interface d_2 {
    /** Replies with a value. */
    void a(Object result);

    /** Answers that the method is not implemented. */
    void c();
  }
}
