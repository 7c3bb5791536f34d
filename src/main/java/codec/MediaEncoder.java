package codec;

/**
 * Receives each whole message that ChannelCodec.decode takes out of the byte stream.
 */
public interface MediaEncoder {
    void notifyDataReceived(byte[] bArr);
}
