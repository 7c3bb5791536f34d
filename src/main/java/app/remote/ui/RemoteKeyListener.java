/*
 * Callback contract for sending a key press and a key release, each identified by a short code.
 */
package app.remote.ui;

public interface RemoteKeyListener {
    void sendKeyPress(final short p0);
    void sendKeyRelease(final short p0);
}
