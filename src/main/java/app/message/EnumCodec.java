package app.message;

import app.bearer.BearerResponseMessage;
import protocol.MessageBody;
import protocol.MessagePayload;
import protocol.MessageType;

import java.text.ParseException;

/**
 * Message type 0x2e: the console's capability XML as a TextRequest body, answered by a CodeReply
 * that carries one code byte.
 */
public final class EnumCodec extends MessageType {

    @Override
    public final MessagePayload createPayload() {
        return null;
    }

    @Override
    public final MessageBody createBody() {
        return new TextRequest();
    }

    @Override
    public final BearerResponseMessage createResponse(final MessageBody messageBody) {
        return new CodeReply((TextRequest) messageBody);
    }

    public static final class TextRequest extends MessageBody {

        private final StringParameterValue capability = new StringParameterValue();

        public TextRequest() {
            super();
            messageId = 0x2e;
        }

        public String getCapability() {
            return capability.getValue();
        }

        @Override
        protected byte[] encode() {
            return capability.toBytes();
        }

        @Override
        protected void decode(final byte[] data) throws ParseException {
            capability.parse(data, 0, data.length);
        }
    }

    public static final class CodeReply extends BearerResponseMessage {

        public enum CodeValue {
            Accpeted((byte) 1);

            private final byte value;

            CodeValue(byte value) {
                this.value = value;
            }
        }

        private CodeValue code;

        public CodeReply(TextRequest request) {
            super(request);
        }

        public CodeValue getCode() {
            return code;
        }

        public void setCode(CodeValue code) {
            this.code = code;
        }

        @Override
        protected byte[] encode() {
            return new byte[]{code.value};
        }
    }
}
