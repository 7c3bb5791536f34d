/*
 * Lists the three connection outcomes and declares the listener interfaces that TransportChannel
 * calls for connection results, incoming data and disconnects.
 */
package transport;

/**
 * StcpChannel maps the socket's integer result code through ordinal(), so reordering these
 * constants changes that mapping.
 */
public enum ConnectionState {
    Failed,
    Connected,
    SecurityException;

    public interface ConnectionListener {
        void onConnectionResult(TransportChannel transportChannel, ConnectionStatus connectionStatus);
    }

    public interface DataListener {
        void onData(byte[] bArr);
    }

    public interface DisconnectListener {
        void onDisconnect();
    }
}
