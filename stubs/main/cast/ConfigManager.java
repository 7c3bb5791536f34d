package cast;

import android.graphics.Bitmap;

/**
 * Stand-in for the client of the companion stub app's capture service (the platform-signed app
 * that configuration.ConfigManager looks for): no companion is bound here, so the status is never
 * 200, the service is not ready and a frame carries no bitmap.
 */
public final class ConfigManager {

    public static final ConfigManager shared = new ConfigManager();

    private ConfigManager() {
    }

    public Status status() {
        return new Status(0);
    }

    public boolean isReady() {
        return false;
    }

    public Frame captureFrame(int width, int height) {
        return new Frame(null);
    }

    public static final class Status {
        public final int code;

        Status(int code) {
            this.code = code;
        }
    }

    public static final class Frame {
        public final Bitmap bitmap;

        Frame(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }
}
