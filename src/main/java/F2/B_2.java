package F2;

import android.content.Intent;

final class B_2 extends C_2 {
  final Intent e;
  final E2.e_2 f;

  B_2(Intent intent, E2.e_2 fragment, int requestCode) {
    super();
    this.e = intent;
    this.f = fragment;
  }

  /**
   * With an intent present it launches with request code 2; a null intent does nothing.
   */
  @Override
  public final void a() {
    if (this.e != null) {
      this.f.startActivityForResult(this.e, 2);
    }

  }
}
