/*
 * Defines a request and response pair under message id 17. createBody returns an empty StringEmpty
 * request, whose encode returns null and whose decode ignores input, and createResponse returns a
 * StringHeader carrying one string parameter. StringData, also id 17, holds one string parameter
 * as a payload, but createPayload returns null rather than an instance of it.
 */
package app.message;

import app.bearer.BearerResponseMessage;
import protocol.MessageBody;
import protocol.MessagePayload;
import protocol.MessageType;
import app.message.StringParameterValue;

import java.text.ParseException;

public final class StringProvider extends MessageType {

    @Override
    public final MessagePayload createPayload() {
        return null;
    }

    @Override
    public final MessageBody createBody() {
        return new StringEmpty();
    }

    @Override
    public final BearerResponseMessage createResponse(final MessageBody messageBody) {
        return new StringHeader();
    }

    public static final class StringEmpty extends MessageBody {

        public StringEmpty() {
            super();
            messageId = 17;
        }

        @Override
        protected byte[] encode() {
            return null;
        }

        @Override
        protected void decode(final byte[] data) {
        }
    }

    public static final class StringData extends MessagePayload {

        private StringParameterValue content = new StringParameterValue();

        public StringData() {
            super();
            messageId = 17;
        }

        public void setContent(String value) {
            this.content.setValue(value);
        }

        @Override
        protected byte[] encode() {
            return content.toBytes();
        }

        @Override
        protected void decode(final byte[] data) throws ParseException {
            // Parses the whole array as one string; data must not be null, since its length is
            // read without a check.
            content.parse(data, 0, data.length);
        }

        public String getContent() {
            return content.getValue();
        }
    }

    public static final class StringHeader extends BearerResponseMessage {

        private StringParameterValue text = new StringParameterValue();

        /**
         * Used by createResponse, which ignores its messageBody argument and builds a response
         * with a null request.
         */
        protected StringHeader() {
            super(null);
        }

        /**
         * Links the response to a specific StringEmpty request.
         */
        public StringHeader(StringEmpty rqst) {
            super(rqst);
        }

        @Override
        protected void decode(final byte[] data) throws ParseException {
            // Reads the entire array as the text, so data must be non-null.
            text.parse(data, 0, data.length);
        }

        public String getText() {
            return text.getValue();
        }

        public void setText(String value) {
            text.setValue(value);
        }

        @Override
        protected byte[] encode() {
            // The encoded response is only the string parameter's bytes, with no other field.
            return text.toBytes();
        }
    }
}
