package F2;

/**
 * Forwards each result unchanged to the wrapped listener.
 */
final class E_2 implements c_2.b_2 {

  final E2.h_2 a;

  E_2(E2.h_2 listener) {
    this.a = listener;
  }

  @Override
  public final void g(C2.a_2 result) {
    this.a.g(result);
  }
}
