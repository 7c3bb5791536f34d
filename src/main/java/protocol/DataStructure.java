package protocol;

import java.text.ParseException;

/**
 * A record of wire fields inside a message body: convert() writes getSize() bytes, parse() reads
 * them at an offset.
 */
public abstract class DataStructure {

    public abstract byte[] convert();

    public abstract int getSize();

    public abstract void parse(byte[] data, int offset, int length) throws ParseException;
}
