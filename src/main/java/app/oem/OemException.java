package app.oem;

import app.alert.DisplayCaptureAlert.DisplayCaptureAlertCode;

/**
 * The device refused a screen capture; errorCode says why, for the console's capture alert.
 */
public final class OemException extends Exception {
    private final DisplayCaptureAlertCode errorCode;

    public OemException(DisplayCaptureAlertCode errorCode) {
        super("Screen capture refused: " + errorCode);
        this.errorCode = errorCode;
    }

    public DisplayCaptureAlertCode getErrorCode() {
        return errorCode;
    }
}
