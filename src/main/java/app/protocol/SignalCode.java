/*
 * Maps each signal to its one-byte wire code, and converts back by scanning every constant for a
 * matching code.
 */
package app.protocol;

/**
 * Signal codes carried in byte 8 of a packet header.
 */
public enum SignalCode {
  ACK((byte)0x00),
  NAK((byte)0x01),
  ERROR((byte)0x02),
  GET((byte)0x03),
  SET((byte)0x04),
  BoS((byte)0x05),
  PEER_CONNECT_REQ((byte)0x06),
  TOOL_SVC_REQ((byte)0x07),
  PEER_DISCONNECT((byte)0x08),
  TOOL_SVC_DISCONNECT((byte)0x09),
  AUTH((byte)0x0a),
  ALERT((byte)0x0b),
  RECONNECT((byte)0x0c),
  MESSAGE((byte)0x0e),
  AUDIT((byte)0x0f),
  TOOL_JOIN_REQ((byte)0x14),
  TOOL_TRANSFER_REQ((byte)0x15),
  NEG_REQ((byte)0x20),
  TOOL_SVC_DISCONNECT_USER_REJECTION((byte)0x21);


  private byte code;

  private SignalCode(byte code){
    this.code = code;
  }

  public byte getCode(){
    return this.code;
  }

  public static SignalCode fromCode(byte code) {
    for(SignalCode m: SignalCode.values()){
      if(m.code == code) return m;
    }

    // Any byte with no matching constant throws; Packet.parse catches this and logs it, but the
    // Packet Parcel constructor does not.
    throw new IllegalArgumentException("Invalid signal code");
  }
}
