/*
 * Defines a request body, message id 32, and its one-byte response. createBody returns a TextData
 * carrying three string parameters and an int, createResponse returns a TextFlag carrying a single
 * byte flag, and createPayload returns null. TextData reads the three strings at offsets built
 * from their getSize values and reads the int only when bytes remain after them, while TextFlag
 * encodes and decodes its flag at offset 0.
 */
package app.message;

import app.bearer.BearerResponseMessage;
import protocol.MessageBody;
import protocol.MessagePayload;
import protocol.MessageType;
import app.message.IntValue;
import app.message.StringParameterValue;
import app.message.UInt8Value;

import java.text.ParseException;

public final class TextProvider extends MessageType {

    @Override
    public final MessagePayload createPayload() {
        return null;
    }

    @Override
    public final MessageBody createBody() {
        return new TextData();
    }

    @Override
    public final BearerResponseMessage createResponse(final MessageBody messageBody) {
        // Ignores the request passed in and builds a TextFlag through its protected constructor
        // with no linked request.
        return new TextFlag();
    }

    public static final class TextFlag extends BearerResponseMessage {

        private UInt8Value flag = new UInt8Value();


        protected TextFlag() {
            super(null);
        }

        public TextFlag(TextData data) {
            super(data);
        }

        @Override
        protected void decode(final byte[] data) throws ParseException {
            // Null leaves the flag unchanged; otherwise only the first flag.getSize() bytes are
            // read and any further bytes are ignored.
            if (data != null) {
                flag.parse(data, 0, flag.getSize());
            }
        }

        public void setFlag(byte value) {
            this.flag.setValue(value);
        }

        @Override
        protected byte[] encode() {
            // The encoded response is exactly the flag's bytes, sized by flag.getSize().
            var data = new byte[flag.getSize()];
            System.arraycopy(flag.toBytes(), 0, data, 0, flag.getSize());
            return data;
        }
    }

    public static final class TextData extends MessageBody {

        private StringParameterValue label = new StringParameterValue();
        private StringParameterValue caption = new StringParameterValue();
        private StringParameterValue hint = new StringParameterValue();
        private IntValue flags = new IntValue();

        public TextData() {
            super();
            messageId = 32;
        }

        public String getHint() {
            return hint.getValue();
        }

        public String getLabel() {
            return label.getValue();
        }

        public String getCaption() {
            return caption.getValue();
        }

        public int getFlags() {
            return flags.getValue();
        }

        @Override
        protected byte[] encode() {
            // Lays out label, caption, hint, then flags with no separators, each at the summed
            // size of the fields before it, in the same order decode reads them.
            var data = new byte[
                    label.getSize() +
                    caption.getSize() +
                    hint.getSize() +
                    flags.getSize()
                    ];
            System.arraycopy(label.toBytes(), 0, data, 0, label.getSize());
            System.arraycopy(caption.toBytes(), 0, data, label.getSize(), caption.getSize());
            System.arraycopy(hint.toBytes(), 0, data, label.getSize() + caption.getSize(), hint.getSize());
            System.arraycopy(flags.toBytes(), 0, data, label.getSize() + caption.getSize() + hint.getSize(), flags.getSize());
            return data;
        }

        @Override
        protected void decode(final byte[] data) throws ParseException {
            if (data != null) {
                // Each string starts at the summed getSize of the strings before it, mirroring the
                // layout encode writes.
                label.parse(data, 0, label.getSize());
                caption.parse(data, label.getSize(), caption.getSize());
                hint.parse(data, label.getSize() + caption.getSize(), hint.getSize());
                // E.g. if the three strings take 30 bytes and data has 34, flags is read from
                // offset 30; with exactly 30 bytes, flags keeps its previous value.
                var endIndex = label.getSize() + caption.getSize() + hint.getSize();
                // Flags are optional and only read when bytes remain.
                if (endIndex < data.length) {
                    flags.parse(data, endIndex, flags.getSize());
                }
            }
        }

    }

}
