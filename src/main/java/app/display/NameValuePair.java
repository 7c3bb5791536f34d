package app.display;

import kotlin.collections.ArraysKt;

import protocol.DataStructure;
import protocol.StringValue;

import java.text.ParseException;

/**
 * One property: a name string followed by a value string in the serialized form.
 */
public final class NameValuePair extends DataStructure {
    private final StringValue name = new StringValue();
    private final StringValue value = new StringValue();

    public final String getName() {
        String data = this.name.getData();
        return data;
    }

    public final void setName(String value) {
        this.name.setData(value);
    }

    public final void setValue(String value) {
        this.value.setData(value);
    }

    public String toString() {
        // Shown as "name : value".
        return this.name.getData() + " : " + this.value.getData();
    }

    @Override
    public byte[] convert() {
        byte[] nameBytes = this.name.convert();
        byte[] valueBytes = this.value.convert();
        // Name bytes come before value bytes. parse must read them in the same order.
        return ArraysKt.plus(nameBytes, valueBytes);
    }

    @Override
    public int getSize() {
        return this.value.getSize() + this.name.getSize();
    }

    @Override
    public void parse(byte[] data, int offset, int length) throws ParseException {
        this.name.read(data, offset, length);
        // The value starts directly after however many bytes the name took up.
        this.value.read(data, this.name.getSize() + offset, length);
    }
}
