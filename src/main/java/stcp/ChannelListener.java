package stcp;

/**
 * Callbacks of StcpSocket; they arrive on the socket's own threads.
 */
public interface ChannelListener {
    /**
     * result is a transport.ConnectionState ordinal.
     */
    void OnChannelConnectionResultDelegate(StcpSocket sockClient, int result);

    /**
     * Only the first length bytes of bArr are new; the buffer is reused by the next read.
     */
    void OnDataReceivedDelegate(StcpSocket sockClient, byte[] bArr, int length);

    /**
     * exc is null when the peer closed the stream.
     */
    void OnChannelDisconnectedDelegate(StcpSocket sockClient, Exception exc);
}
