package access;

import android.content.Context;

/**
 * Stand-in: the state of the link to the companion service that can grant this agent storage
 * access. The companion is a separate, platform-signed device app that cannot be had here, so the
 * link is never up (code 0; 200 would mean connected).
 */
public final class ConnectionStatus {

    public static final class Result {
        public final int code;

        Result(int code) {
            this.code = code;
        }
    }

    private ConnectionStatus() {
    }

    public static Result query(Context context) {
        return new Result(0);
    }
}
