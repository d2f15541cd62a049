// Stand-in for the Flutter engine's method call, under its minified name: a is the method, b the argument.
package fc;

/**
 * Lacks the engine call's argument lookup helpers.
 */
public final class i_2 {
  public final String a;
  public final Object b;

  public i_2(String a, Object b) {
    this.a = a;
    this.b = b;
  }
}
