package access;

/**
 * Stand-in for the companion service's permission grant (see ConnectionStatus): with no companion
 * the request is never answered with 200, and there is no request to finish.
 */
public final class ConfigManager {

    public static final ConfigManager INSTANCE = new ConfigManager();

    private ConfigManager() {
    }

    public ConnectionStatus.Result requestPermissionGrant() {
        return new ConnectionStatus.Result(0);
    }

    public void finishRequest() {
    }

    public static ConnectionStatus.Result getStatus() {
        return new ConnectionStatus.Result(0);
    }

    public static boolean isAccessibilityAllowed() {
        return false;
    }

    public static boolean isOverlayAllowed() {
        return false;
    }
}
