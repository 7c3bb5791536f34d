/*
 * Builds, serializes and parses packets that carry routing shorts, a sequence number, a signal
 * code and named parameters. toBytes and parse share one wire layout, and writeToParcel with the
 * Parcel constructor share a second, parcel-only layout. Each new packet takes the next value of a
 * process-wide sequence counter, and createReply links a reply to its request through refSequence.
 */
package app.protocol;

import app.logging.Logger;
import app.message.BaseMessage;
import app.message.FieldValue;
import app.util.ByteUtils;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A protocol packet: a 10-byte header followed by named parameters.
 */
public class Packet extends BaseMessage implements Parcelable {

  /**
   * Guards sequenceCounter so concurrent constructors never get the same sequence.
   */
  static private final Object lock = new Object();
  /**
   * Increments as a short, so 32767 wraps to -32768, which toBytes writes as 0x80 0x00.
   */
  static public short sequenceCounter;

  public short destination = 0;
  public short source = 0;
  public short sequence = 0;
  public short refSequence = 0;


  public SignalCode signal = SignalCode.ACK;
  public byte count = 0;

  /**
   * Keyed by parameter name, so a second parameter with the same name replaces the first.
   */
  private ConcurrentHashMap<String, Param> params = new ConcurrentHashMap<>();

  public Packet(short s) {
    source = s;

    synchronized (lock) {
      sequence = sequenceCounter++;
    }
  }

  /**
   * Copies into a new map so parameters added to the copy do not show up in the source packet; the
   * sequence is copied rather than drawn from the counter.
   */
  public Packet(Packet p){
    source = p.source;
    destination = p.destination;
    count = p.count;
    params = new ConcurrentHashMap<>();
    params.putAll(p.params);
    sequence = p.sequence;
    refSequence = p.refSequence;
    signal = p.signal;
    source = p.source;
  }

  /**
   * The reply gets a fresh sequence, points refSequence at the request's sequence and is addressed
   * back to the request's source.
   */
  static public Packet createReply(Packet p, short source){
    Packet newp = new Packet(source);
    newp.refSequence = p.sequence;
    newp.destination = p.source;
    return newp;
  }

  @Override
  public byte[] toBytes() {
    // Ten header bytes, plus the length of each serialized parameter.
    int totalSize = 10;

    List<byte[]> paramsData = new ArrayList<byte[]>();
    // Parameters come out in the map's iteration order, not insertion order.
    for(Param p: params.values()) {
      byte[] paramData = p.toBytes();
      paramsData.add(paramData);
      totalSize += paramData.length;
    }

    byte[] data = new byte[totalSize];

    // Each short goes high byte first; for example destination 0x1234 becomes 0x12 then 0x34.
    data[0] = (byte) ((destination >> 8) & 0xFF);
    data[1] = (byte) (destination & 0xFF);
    data[2] = (byte) ((source >> 8) & 0xFF);
    data[3] = (byte) (source & 0xFF);
    data[4] = (byte) ((sequence >> 8) & 0xFF);
    data[5] = (byte) (sequence & 0xFF);
    data[6] = (byte) ((refSequence >> 8) & 0xFF);
    data[7] = (byte) (refSequence & 0xFF);
    data[8] = signal.getCode();
    // Writes the count field as stored, not the map size.
    data[9] = count;

    int index = 10;
    for(byte[] paramData: paramsData){
      System.arraycopy(paramData, 0, data, index, paramData.length);
      index += paramData.length;
    }

    return data;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public <T extends FieldValue> void addParam(Param<T> p) {
    // Counts only new names, so replacing a parameter keeps count in step with the map.
    if (!params.containsKey(p.name)) count++;
    params.put(p.name, p);
  }

  public boolean hasParam(String name) {
    return params.containsKey(name);
  }

  public void merge(Packet respPacket) {
    // A response whose count is zero adds nothing.
    if(respPacket.count == 0) return;

    count += respPacket.count;
    params.putAll(respPacket.params);
  }

  @SuppressLint("DefaultLocale")
  @Override
  public String toString() {
    try{
      StringBuilder paramsStr = new StringBuilder();
      paramsStr.append("Count:");
      paramsStr.append(count);
      // Parameters are listed only when count is positive, separated by "; ".
      if (count > 0){
        Iterator<Param> iterator = params.values().iterator();
        while(iterator.hasNext()){
          Param p = iterator.next();
          paramsStr.append(p.toString());
          if(iterator.hasNext()) paramsStr.append("; ");
        }
      }


      return String.format(
        "Signal: %s Source %x Destination %x Seq: %d RefSeq: %d Params: %s",
        signal.name(),
        source,
        destination,
        sequence,
        refSequence,
        paramsStr.toString()
      );
    } catch (Exception e){
      // Any failure while formatting yields an empty string rather than an exception.
      return "";
    }
  }

  public Param getParam(String name) {
    return params.get(name);
  }

  public void parse(byte[] data) {
    try {
      int offset = 0;
      // Input shorter than the header leaves the packet unchanged.
      if (data.length < 10) return;

      destination = (short) ByteUtils.readShort(data, 0x0);
      source = (short) ByteUtils.readShort(data, 0x02);
      sequence = (short) ByteUtils.readShort(data, 0x04);
      refSequence = (short) ByteUtils.readShort(data, 0x06);
      signal = SignalCode.fromCode(data[0x08]);
      // count is a signed byte, so a header value above 0x7F is negative and no parameters are
      // read.
      count = data[0x09];
      offset = 10;

      int paramsParsed = 0;
      // Stops after count attempts or at the end of data, whichever comes first.
      while(paramsParsed < count && offset < data.length){
        Param p = Param.fromBytes(data, offset, data.length);
        // A parameter that fails to parse does not advance offset, but it still uses one of the
        // count attempts.
        if(p != null){
          params.put(p.name, p);
          offset += p.getLength();
        }
        paramsParsed++;
      }
    } catch (Exception ex){
      // Failures, such as an unknown signal code, are logged; fields already set stay set.
      Logger.logException(ex);
    }
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // The shorts are written as ints, and the Parcel constructor casts them back in the same
    // order.
    parcel.writeInt(destination);
    parcel.writeInt(source);
    parcel.writeInt(sequence);
    parcel.writeInt(refSequence);
    parcel.writeByte(signal.getCode());
    parcel.writeByte(count);

    // The parameter map is serialized only when count is positive, which matches the Parcel
    // constructor's read condition.
    if (count > 0) {
      parcel.writeSerializable(params);
    }
  }

  public static final Parcelable.Creator<Packet> CREATOR = new Parcelable.Creator<Packet>() {
    @Override
    public Packet createFromParcel(Parcel in) {
      return new Packet(in);
    }

    @Override
    public Packet[] newArray(int size) {
      return new Packet[size];
    }
  };

  /**
   * Reads fields in exactly the order writeToParcel writes them; with count zero, params stays the
   * empty map from its initializer.
   */
  private Packet(Parcel in) {
    destination = (short)in.readInt();
    source = (short)in.readInt();
    sequence = (short)in.readInt();
    refSequence = (short)in.readInt();
    signal = SignalCode.fromCode(in.readByte());
    count = in.readByte();

    if (count > 0) {
      params = (ConcurrentHashMap<String, Param>) in.readSerializable();
    }
  }
}
