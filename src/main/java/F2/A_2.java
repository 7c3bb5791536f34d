/*
 * When run, starts the held intent for a result from the held activity with the stored request
 * code, and does nothing if the intent is null.
 */
package F2;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.internal.zag;

final class A_2 extends zag {
  final Intent e;
  final Activity f;
  final int g;

  A_2(Intent intent, Activity activity, int requestCode) {
    super();
    this.e = intent;
    this.f = activity;
    this.g = requestCode;
  }

  @Override
  public final void zaa() {
    // A null intent means there is nothing to launch, so the call is skipped rather than passing
    // null to the activity.
    if (this.e != null) {
      this.f.startActivityForResult(this.e, this.g);
    }

  }
}
