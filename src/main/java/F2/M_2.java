/*
 * Binder interface exposing an int query and an object wrapper query.
 */
package F2;

import android.os.IInterface;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface M_2 extends IInterface {
  int k0();

  IObjectWrapper x();
}
