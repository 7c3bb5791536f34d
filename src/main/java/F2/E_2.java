/*
 * Adapts an API-level connection-failure listener to the listener interface the base client
 * expects, passing each failure result on unchanged.
 */
package F2;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.BaseGmsClient;

final class E_2 implements BaseGmsClient.BaseOnConnectionFailedListener {

  final OnConnectionFailedListener a;

  E_2(OnConnectionFailedListener listener) {
    this.a = listener;
  }

  @Override
  public final void onConnectionFailed(ConnectionResult result) {
    this.a.onConnectionFailed(result);
  }
}
