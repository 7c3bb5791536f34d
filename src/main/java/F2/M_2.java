package F2;

import android.os.IInterface;

/**
 * Extends IInterface, so implementations must also supply asBinder.
 */
public interface M_2 extends IInterface {
  int k0();

  M2.a_2 x();
}
