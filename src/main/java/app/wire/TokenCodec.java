package app.wire;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * GET_HOME_PATH (2): the default folder.
 */
public final class TokenCodec {

    private TokenCodec() {
    }

    public static final class TokenBody extends FileMessage {
        public TokenBody() {
            super((byte) 2);
        }
    }

    public static final class TokenEnvelope extends VariantCodec.VariantEnvelope {
        private String token = "";

        public TokenEnvelope(TokenBody request) {
            super(request);
        }

        public void setToken(String token) {
            this.token = token;
        }

        @Override
        protected void writeBody(DataOutputStream out) throws IOException {
            FileMessage.writeString(out, token);
        }
    }
}
