/*
 * Holds a name and a string value that serialize as the name's bytes followed directly by the
 * value's bytes. parse reads them back in that same order.
 */
package app.display;

import kotlin.collections.ArraysKt;

import protocol.DataStructure;
import app.message.StringParameterValue;

import java.text.ParseException;

public final class NameValuePair extends DataStructure {
    private final StringParameterValue name = new StringParameterValue();
    private final StringParameterValue value = new StringParameterValue();

    public final String getName() {
        return this.name.getValue();
    }

    public final void setName(String value) {
        this.name.setValue(value);
    }

    public final void setValue(String value) {
        this.value.setValue(value);
    }

    public String toString() {
        // Shown as name, colon, value, e.g. "mode : dark".
        return this.name.getValue() + " : " + this.value.getValue();
    }

    @Override
    public byte[] convert() {
        byte[] nameBytes = this.name.toBytes();
        byte[] valueBytes = this.value.toBytes();
        return ArraysKt.plus(nameBytes, valueBytes);
    }

    @Override
    public int getSize() {
        return this.value.getSize() + this.name.getSize();
    }

    @Override
    public void parse(byte[] data, int offset, int length) throws ParseException {
        this.name.parse(data, offset, length);
        // The value starts right after the name, at offset plus the name's size; both reads get
        // the same length argument.
        this.value.parse(data, this.name.getSize() + offset, length);
    }
}
