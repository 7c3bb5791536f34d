package app.remotecontrol2;

import app.bearer.BearerMessage;
import app.bearer.BearerMessageProcessor;
import app.device.NameRequest;
import app.device.ProfileRequest;
import app.device.StatsRequest;
import app.device.StringData;
import app.device.TextData;
import app.device.TextRequest;
import app.device.TimeRequest;
import app.logging.Logger;
import app.message.EnumCodec;
import app.message.FrameAckMessages;
import app.message.MultiPartCodec;
import app.message.StringProvider;
import app.message.TextProvider;
import app.message.TwoPartCodec;
import app.message.VersionPacket;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Turns the bytes of a remote-control bearer message into the request of its type: the
 * capability messages, the device-extension requests and the streaming controls that the tool's
 * listeners answer.
 */
public final class RemoteControlMessages implements BearerMessageProcessor {

    public static final RemoteControlMessages INSTANCE = new RemoteControlMessages();

    /** The streaming messages' types, which the code names nowhere: chosen clear of the others. */
    public static final byte ALERT_POST = 96;
    public static final byte ROTATION = 97;
    public static final byte PAUSE_STREAMING = 98;
    public static final byte RESUME_STREAMING = 99;
    public static final byte IMAGE_FRAME = 100;
    public static final byte IMAGE_FRAME_ACK = 101;
    public static final byte RESET_STREAMING_POST = 102;
    public static final byte RESET_STREAMING_REQUEST = 103;
    /** The streaming block policy's messages, also named nowhere: the console's policy XML, the security exception, the password field. */
    public static final byte SECURITY_POLICY = 104;
    public static final byte SECURITY_EXCEPTION = 105;
    public static final byte PASSWORD_FIELD = 106;

    private final Map<Byte, Supplier<BearerMessage>> requests = new HashMap<>();

    private RemoteControlMessages() {
        requests.put((byte) 17, () -> new StringProvider().createBody());
        requests.put((byte) 0x2e, () -> new EnumCodec().createBody());
        requests.put((byte) 27, TextData::new);
        requests.put((byte) 32, () -> new TextProvider().createBody());
        requests.put((byte) 34, NameRequest::new);
        requests.put((byte) 35, StringData::new);
        requests.put((byte) 39, TimeRequest::new);
        requests.put((byte) 62, ProfileRequest::new);
        requests.put((byte) 63, StatsRequest::new);
        requests.put(PAUSE_STREAMING, VersionPacket.VersionRequest::new);
        requests.put(RESUME_STREAMING, TwoPartCodec.TwoPartMessage::new);
        requests.put(IMAGE_FRAME_ACK, FrameAckMessages.ImageFramePostAck::new);
        requests.put(RESET_STREAMING_POST, MultiPartCodec.BodyRequest::new);
        requests.put(RESET_STREAMING_REQUEST, MultiPartCodec.MultiPartMessage::new);
        requests.put(SECURITY_POLICY, () -> new TextRequest(SECURITY_POLICY));
    }

    /**
     * The request, or null for a response, an unknown type or bytes that do not parse.
     */
    @Override
    public BearerMessage parse(byte[] data) {
        if (data == null || data.length < 4 || data[1] != 0) {
            return null;
        }
        Supplier<BearerMessage> request = requests.get(data[0]);
        if (request == null) {
            return null;
        }
        try {
            BearerMessage message = request.get();
            message.fromBytes(data);
            return message;
        } catch (Exception ex) {
            Logger.logInfo("RemoteControlMessages.parse", ex);
            return null;
        }
    }
}
