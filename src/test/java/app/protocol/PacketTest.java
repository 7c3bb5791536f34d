package app.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.message.ByteArrayValue;
import app.message.DataType;
import app.message.FieldValue;
import app.message.IntValue;
import app.message.MessageParamList;
import app.message.StringParameterValue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import util.unsigned.UnsignedShort;

@RunWith(RobolectricTestRunner.class)
public class PacketTest {

    @Test
    public void packetWithParamsSurvivesBytesAndBack() {
        Packet sent = new Packet((short) -32768);
        sent.destination = 0x1234;
        sent.signal = SignalCode.AUTH;
        Param<FieldValue> id = DataType.UINT_16.createParam("MODULEID");
        ((MessageParamList) id.value).setValue(new UnsignedShort(0xFFFE));
        sent.addParam(id);
        Param<FieldValue> text = DataType.STRING_UNICODE.createParam("QUERY");
        ((StringParameterValue) text.value).setValue("Grüße {\"a\":1}");
        sent.addParam(text);
        Param<FieldValue> raw = DataType.ARRAY_RAWBYTE.createParam("PAYLOAD");
        ((ByteArrayValue) raw.value).setValue(new byte[] {0, -1, 7});
        sent.addParam(raw);
        Param<FieldValue> number = DataType.INT_32.createParam("TYPE");
        ((IntValue) number.value).setValue(-5);
        sent.addParam(number);

        Packet received = new Packet((short) 0);
        received.parse(sent.toBytes());

        assertEquals(0x1234, received.destination);
        assertEquals(-32768, received.source);
        assertEquals(sent.sequence, received.sequence);
        assertEquals(SignalCode.AUTH, received.signal);
        assertEquals(4, received.count);
        assertEquals(0xFFFE, ((MessageParamList) ParamsKt.findValue(received.getParam("MODULEID"), DataType.UINT_16)).getValue().intValue());
        assertEquals("Grüße {\"a\":1}", ((StringParameterValue) received.getParam("QUERY").value).getValue());
        assertArrayEquals(new byte[] {0, -1, 7}, ((ByteArrayValue) received.getParam("PAYLOAD").value).getValue());
        assertEquals(-5, ((IntValue) received.getParam("TYPE").value).getValue());
        assertEquals(null, ParamsKt.findValue(received.getParam("TYPE"), DataType.UINT_16));
    }

    @Test
    public void malformedParamsAreRefused() {
        Packet sent = new Packet((short) 1);
        Param<FieldValue> uri = DataType.STRING_ASCII.createParam("URI");
        ((StringParameterValue) uri.value).setValue("stcp://x");
        sent.addParam(uri);
        // Header 10, then length 2, name size 1, "URI" 3, type 1, then the string's count 2.
        byte[] bytes = sent.toBytes();
        assertTrue(parsed(bytes).hasParam("URI"));

        // Cut short: the param's declared length runs past the data.
        assertFalse(parsed(Arrays.copyOf(bytes, bytes.length - 1)).hasParam("URI"));

        // The string's own count claims more bytes than there are.
        byte[] overlong = bytes.clone();
        overlong[18] = (byte) 0x7F;
        assertFalse(parsed(overlong).hasParam("URI"));

        // Unknown type code.
        byte[] unknownType = bytes.clone();
        unknownType[16] = (byte) 0x55;
        assertFalse(parsed(unknownType).hasParam("URI"));
    }

    private static Packet parsed(byte[] bytes) {
        Packet packet = new Packet((short) 0);
        packet.parse(bytes);
        return packet;
    }
}
