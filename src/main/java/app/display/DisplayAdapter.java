/*
 * Holds a display adapter record: an id, a name, a position, a resolution, an enabled flag and a
 * list of named string properties. Each of these lives in its own value object, which holds its
 * value and produces its bytes and byte size. Getters read those objects and turn numbers into
 * ints with intValue, and setters write straight into them. convert, getSize and parse all use one
 * field order, so bytes made by convert can be read back by parse. Changing a field, or its place
 * in that order, in one of the three needs the same change in the other two.
 */
package app.display;

import kotlin.collections.ArraysKt;

import protocol.DataStructure;
import app.message.IntValue;
import app.message.StringParameterValue;
import app.message.UInt8Value;

import java.text.ParseException;

public final class DisplayAdapter extends DataStructure {
    private final IntValue id = new IntValue();
    private final StringParameterValue name = new StringParameterValue();

    private final IntValue x = new IntValue();
    private final IntValue y = new IntValue();
    private final IntValue width = new IntValue();
    private final IntValue height = new IntValue();
    private final UInt8Value enabled = new UInt8Value();
    /**
     * Serialized last, after the fixed run of fields; its byte size grows with the number of
     * entries.
     */
    private final PropertyList properties = new PropertyList();

    public final int getHeight() {
        Number data = this.height.getValue();
        return data.intValue();
    }

    public final int getId() {
        Number data = this.id.getValue();
        return data.intValue();
    }

    public final String getName() {
        return this.name.getValue();
    }

    public final int getWidth() {
        Number data = this.width.getValue();
        return data.intValue();
    }

    public final int getX() {
        Number data = this.x.getValue();
        return data.intValue();
    }

    public final int getY() {
        Number data = this.y.getValue();
        return data.intValue();
    }

    /**
     * Stored as a single byte, 1 for true and 0 for false; no getter exposes it and toString
     * leaves it out.
     */
    public final void setEnabled(boolean enabled) {
        this.enabled.setValue((byte) (enabled ? 1 : 0));
    }

    public final void setHeight(int height) {
        this.height.setValue(height);
    }

    public final void setId(int id) {
        this.id.setValue(id);
    }

    public final void setName(String value) {
        this.name.setValue(value);
    }

    /**
     * Adds the property, or overwrites the value of an existing one with the same name, through
     * PropertyList.setProperty.
     */
    public final void setProperty(String name, String value) {
        this.properties.setProperty(name, value);
    }

    public final void setWidth(int width) {
        this.width.setValue(width);
    }

    public final void setX(int x) {
        this.x.setValue(x);
    }

    public final void setY(int y) {
        this.y.setValue(y);
    }

    /**
     * Example output: Display Adapter(Id: 3, Name: main, Location: (0,0), Resolution: 1920x1080,
     * Properties: Count: 0 [ ]).
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("Display Adapter(Id: ");
        sb.append(getId());
        sb.append(", Name: ");
        sb.append(getName());
        sb.append(", Location: (");
        sb.append(getX());
        sb.append(",");
        sb.append(getY());
        sb.append("), Resolution: ");
        sb.append(getWidth());
        sb.append("x");
        sb.append(getHeight());
        sb.append(", Properties: ");
        sb.append(this.properties);
        sb.append(")");
        return sb.toString();
    }

    // Fields are written back to back in declaration order.
    @Override
    public byte[] convert() {
        // The buffer is sized by getSize, so each field's getSize must match the length of its
        // toBytes for the copies below to fill it exactly.
        byte[] bytes = new byte[getSize()];
        byte[] idBytes = this.id.toBytes();
        // copyInto copies source indexes 0 up to the field's getSize into the buffer at the given
        // offset; a source shorter than that throws IndexOutOfBoundsException.
        ArraysKt.copyInto(idBytes, bytes, 0, 0, this.id.getSize());
        int offset = this.id.getSize();
        byte[] nameBytes = this.name.toBytes();
        ArraysKt.copyInto(nameBytes, bytes, offset, 0, this.name.getSize());
        offset = this.name.getSize() + offset;
        byte[] xBytes = this.x.toBytes();
        ArraysKt.copyInto(xBytes, bytes, offset, 0, this.x.getSize());
        offset = this.x.getSize() + offset;
        byte[] yBytes = this.y.toBytes();
        ArraysKt.copyInto(yBytes, bytes, offset, 0, this.y.getSize());
        offset = this.y.getSize() + offset;
        byte[] widthBytes = this.width.toBytes();
        ArraysKt.copyInto(widthBytes, bytes, offset, 0, this.width.getSize());
        offset = this.width.getSize() + offset;
        byte[] heightBytes = this.height.toBytes();
        ArraysKt.copyInto(heightBytes, bytes, offset, 0, this.height.getSize());
        offset = this.height.getSize() + offset;
        byte[] enabledBytes = this.enabled.toBytes();
        ArraysKt.copyInto(enabledBytes, bytes, offset, 0, this.enabled.getSize());
        offset = this.enabled.getSize() + offset;
        // PropertyList.convert sets its count prefix from its list before writing, so the count
        // written here matches the entries that follow it.
        ArraysKt.copyInto(this.properties.convert(), bytes, offset, 0, this.properties.getSize());
        return bytes;
    }

    @Override
    public int getSize() {
        // Adds up the same eight fields that convert writes; the order of terms does not matter
        // for a sum.
        return this.height.getSize() + this.width.getSize() + this.y.getSize() + this.x.getSize() + this.name.getSize() + this.id.getSize() + this.enabled.getSize() + this.properties.getSize();
    }

    @Override
    public void parse(byte[] data, int offset, int length) throws ParseException {
        // Fields are read in convert's order, and position moves past each field by its getSize,
        // so every read starts where the previous field ended.
        this.id.parse(data, offset, 4);
        int position = this.id.getSize() + offset;
        this.name.parse(data, position, length);
        position = this.name.getSize() + position;
        this.x.parse(data, position, 0);
        position = this.x.getSize() + position;
        this.y.parse(data, position, 0);
        position = this.y.getSize() + position;
        this.width.parse(data, position, 0);
        position = this.width.getSize() + position;
        this.height.parse(data, position, 0);
        position = this.height.getSize() + position;
        this.enabled.parse(data, position, length);
        position = this.enabled.getSize() + position;
        // PropertyList.parse clears any earlier entries before it loads the new ones, so parsing
        // again replaces the list rather than adding to it.
        this.properties.parse(data, position, length);
    }
}
