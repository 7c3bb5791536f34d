package app.media;

import transport.ConnectionState;

/**
 * Listener of a SignalLink: what the link reports about its connection and each whole message it
 * receives.
 */
public interface MediaEncoder {
    void onDataReceived(byte[] data);

    /** Nothing has arrived for the given number of milliseconds while keep-alive runs. */
    void onLinkInactivityTimeout(long period);

    /** The link has connected; callObject is the identifier given to connect. */
    void onLinkActivated(String callObject);

    void onLinkDeactivated();

    void onSignalLinkFailed(ConnectionState errMessageResult);
}
