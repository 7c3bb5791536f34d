package app.remotecontrol2;

import app.bearer.BearerMessage;
import app.bearer.BearerMessageProcessor;
import app.device.NameRequest;
import app.device.ProfileRequest;
import app.device.StatsRequest;
import app.device.StringData;
import app.device.TextData;
import app.device.TimeRequest;
import app.logging.Logger;
import app.message.EnumCodec;
import app.message.StringProvider;
import app.message.TextProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Turns the bytes of a remote-control bearer message into the request of its type: the
 * capability messages and the device-extension requests that the tool's listeners answer.
 */
public final class RemoteControlMessages implements BearerMessageProcessor {

    public static final RemoteControlMessages INSTANCE = new RemoteControlMessages();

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
