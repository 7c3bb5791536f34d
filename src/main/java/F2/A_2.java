package F2;

import android.app.Activity;
import android.content.Intent;

final class A_2 extends C_2 {
  final Intent e;
  final Activity f;
  final int g;

  A_2(Intent intent, Activity activity, int requestCode) {
    super();
    this.e = intent;
    this.f = activity;
    this.g = requestCode;
  }

  /**
   * A null intent makes this a no-op; otherwise the activity starts with the stored request code.
   */
  @Override
  public final void a() {
    if (this.e != null) {
      this.f.startActivityForResult(this.e, this.g);
    }

  }
}
