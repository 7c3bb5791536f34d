package app.util;

public final class ByteUtils {

    /**
     * Reads two bytes at offset as a big-endian unsigned value, 0 to 65535.
     */
    public static int readShort(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
    }
}
