package F2;

import android.os.Bundle;

/**
 * Passes both callbacks unchanged to the wrapped object.
 */
final class D_2 implements c_2.a_2 {

  final E2.c_2 a;

  D_2(E2.c_2 callbacks) {
    this.a = callbacks;
  }

  @Override
  public final void f(int i) {
    this.a.f(i);
  }

  @Override
  public final void k(Bundle bundle) {
    this.a.k(bundle);
  }
}
