/*
 * onAvailable receives the Network that became usable, and onLost signals that it went away.
 */
package app.net;

import android.net.Network;

public interface NetworkListener {
    void onAvailable(Network full);

    void onLost();
}
