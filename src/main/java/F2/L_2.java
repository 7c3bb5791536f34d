/*
 * Turns a status code and extras bundle into a result passed to subclass method f. A zero status
 * counts as success unless g returns false, and any other status carries the PendingIntent stored
 * in the extras.
 */
package F2;

import android.app.PendingIntent;
import android.os.Bundle;

abstract class L_2 extends U_2 {

  final c_2 f;
  public final int d;
  public final Bundle e;

  protected L_2(c_2 client, int statusCode, Bundle extras) {
    super(client, Boolean.TRUE);
    this.f = client;
    this.d = statusCode;
    this.e = extras;
  }

  @Override
  protected final void a(Object obj) {
    // Status 0 with g returning true does nothing further; with g false it reports code 8 and no
    // resolution.
    if(this.d == 0){
      if(!this.g()){
        c_2.Z(this.f, 1, null);
        this.f(new C2.a_2(8, null));
      }
    } else {
      c_2.Z(this.f, 1, null);

      PendingIntent resolution = null;
      Bundle bundle = this.e;

      if(bundle != null){
        // The resolution is read only from the extras key "pendingIntent"; null extras or a
        // missing key give a null resolution.
        resolution = (PendingIntent) bundle.getParcelable("pendingIntent");
      }

      this.f(new C2.a_2(this.d, resolution));
    }
  }

  @Override
  protected final void b() {
  }

  protected abstract void f(C2.a_2 result);

  protected abstract boolean g();
}
