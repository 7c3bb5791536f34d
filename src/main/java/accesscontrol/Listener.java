/*
 * Callback pair, with one method called when access is granted and one when it is revoked.
 */
package accesscontrol;

public interface Listener {
   void onAccessGranted();

   void onAccessRevoked();
}
