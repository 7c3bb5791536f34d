/*
 * When run, starts the held intent for a result through the held lifecycle fragment, and does
 * nothing when no intent was supplied.
 */
package F2;

import android.content.Intent;

import com.google.android.gms.common.api.internal.LifecycleFragment;
import com.google.android.gms.common.internal.zag;

final class B_2 extends zag {
  final Intent e;
  final LifecycleFragment f;

  B_2(Intent intent, LifecycleFragment fragment, int requestCode) {
    super();
    this.e = intent;
    this.f = fragment;
  }

  @Override
  public final void zaa() {
    // A null intent makes this a no-op, so no activity is started.
    if (this.e != null) {
      this.f.startActivityForResult(this.e, 2);
    }

  }
}
