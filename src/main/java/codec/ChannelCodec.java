package codec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Frames messages on a byte stream: each message goes out behind its length as a 4-byte
 * big-endian int. One instance per channel, since decode keeps the bytes of an unfinished frame
 * until the rest arrives.
 */
public class ChannelCodec {
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public byte[] encode(byte[] bArr) {
        return ByteBuffer.allocate(4 + bArr.length).putInt(bArr.length).put(bArr).array();
    }

    /**
     * Appends the received bytes and hands every complete message to the encoder, in order.
     */
    public synchronized void decode(byte[] bArr, MediaEncoder mediaEncoder) {
        pending.write(bArr, 0, bArr.length);
        byte[] data = pending.toByteArray();
        int offset = 0;
        while (data.length - offset >= 4) {
            int length = ByteBuffer.wrap(data, offset, 4).getInt();
            if (data.length - offset - 4 < length) {
                break;
            }
            offset += 4;
            mediaEncoder.notifyDataReceived(Arrays.copyOfRange(data, offset, offset + length));
            offset += length;
        }
        pending.reset();
        pending.write(data, offset, data.length - offset);
    }
}
