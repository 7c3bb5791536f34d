/*
 * Adapts an API-level connection callback object to the callback interface the base client
 * expects, so the client's connected and suspended events reach it unchanged.
 */
package F2;

import android.os.Bundle;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.internal.BaseGmsClient;

final class D_2 implements BaseGmsClient.BaseConnectionCallbacks {

  /**
   * Every event is passed straight to this delegate with its argument untouched.
   */
  final ConnectionCallbacks a;

  D_2(ConnectionCallbacks callbacks) {
    this.a = callbacks;
  }

  @Override
  public final void onConnectionSuspended(int i) {
    this.a.onConnectionSuspended(i);
  }

  @Override
  public final void onConnected(Bundle bundle) {
    this.a.onConnected(bundle);
  }
}
