/*
 * Holds one named, typed value and converts it to and from a length-prefixed record. A record is
 * two length bytes (high first), one name-length byte, the name, one type byte and the value
 * bytes. fromBytes checks bounds and builds an empty value from the type byte, then readFrom fills
 * the name, type, length and value.
 */
package app.protocol;

import app.message.DataType;
import app.message.FieldValue;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.text.ParseException;

public class Param<T extends FieldValue> implements Serializable {
  public String name = "";
  /**
   * Set only by readFrom; a parameter built locally reports 0 from getLength.
   */
  private short length = 0;

  public DataType type;
  public T value;

  public Param(DataType type){
    this.value = (T)type.createValue();
    this.type = type;
  }

  public Param(String name, T v){
    this.name = name;
    this.value = v;
    this.type = v.getType();
  }

  public static Param fromBytes(byte[] data, int offset, int maxOffset){
    int limit = Math.min(maxOffset, data.length);
    // At least the length and name-size bytes must fit before the limit.
    if (offset < 0 || offset + 3 > limit) return null;

    int nameSize = data[offset + 2];
    short declaredLength = (short) ((data[offset] << 8) | (data[offset + 1] & 0xFF));
    // The declared length must cover the name plus four header bytes and fit in the remaining
    // data. For example, offset 10, length 12 and name size 3 need at least 12 bytes left and 7 of
    // header and name.
    if (nameSize < 0 || declaredLength < nameSize + 4 || declaredLength > limit - offset) return null;

    DataType type = DataType.fromCode(data[offset + 3 + nameSize]);
    Param p = new Param(type);

    try {
      p.readFrom(data,offset);
    } catch (Exception ex){
      // Any parse failure turns into null, which the caller treats as a record to skip.
      p = null;
    }

    return p;
  }

  public byte[] toBytes(){
    int totalSize = 4;

    // Length (2) + name length (1) + name + type (1) + value
    totalSize += name.length();
    // For name "id" and a 4-byte value, totalSize is 4 + 2 + 4 = 10, written as 0x00 0x0A.
    totalSize += value.getSize();

    //data array
    byte[] data = new byte[totalSize];
    byte[] nd = name.getBytes(Charset.defaultCharset());

    data[0] = (byte)((totalSize>>8)&0xFF);
    data[1] = (byte)(totalSize&0xFF);
    data[2] = (byte)name.length();
    for(int i = 0; i < name.length(); ++i) data[i + 3] = nd[i];
    data[name.length() + 3] = value.getType().getCode();

    byte[] flatValue = value.toBytes();
    for(int i = 0; i < flatValue.length; ++i) data[name.length() + 4 + i] = flatValue[i];

    return data;
  }

  public short getLength() {
    return length;
  }

  public DataType getType() {
    return value.getType();
  }

  public T getValue() {
    return value;
  }

  protected void readFrom(byte[] data, int offset) throws ParseException {
    // Combines the high byte with the unsigned low byte to rebuild the record length.
    length = (short) (data[offset] << 8);
    length |= (short) (data[offset + 1] & 0xFF);

    byte nameSize = data[offset + 2];
    name = new String(data, offset + 3, nameSize, Charset.defaultCharset());
    // After this shift, offset + 3 points at the type byte and offset + 4 at the value.
    offset += nameSize;

    type = DataType.fromCode(data[offset + 3]);

    // The value size is the length minus the name and the four header bytes; for length 10 and
    // name size 2 it is 4.
    short valueSize = (short)(length - nameSize - 4);
    value.parse(data, offset + 4, valueSize);
  }

  @Override
  public String toString() {
    return String.format("Name: %s, Type: %s, Value: %s", name, type.name(), value.toString());
  }
}
