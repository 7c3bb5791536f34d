package app.alert;

import W4.r_2;

import r4.c_2;

import P4.a_2;
import P4.b_2;

/**
 * Equality and hash use both fields, so alerts with the same code but different details are
 * distinct.
 */
public final class DisplayCaptureAlert extends AlertData {
    @c_2("displayCaptureAlertCode")
    private final DisplayCaptureAlertCode displayCaptureAlertCode;
    @c_2("alertDetails")
    private final String alertDetails;

    public DisplayCaptureAlert(final DisplayCaptureAlertCode displayCaptureAlertCode,
                               final String alertDetails) {
        super();
        r_2.f(displayCaptureAlertCode, "displayCaptureAlertCode");
        r_2.f(alertDetails, "alertDetails");

        this.displayCaptureAlertCode = displayCaptureAlertCode;
        this.alertDetails = alertDetails;
    }

    public DisplayCaptureAlertCode getDisplayCaptureAlertCode() {
        return displayCaptureAlertCode;
    }

    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof DisplayCaptureAlert)) return false;

        final DisplayCaptureAlert that = (DisplayCaptureAlert) o;
        // Enum constants are singletons, so identity comparison is value comparison.
        if (displayCaptureAlertCode != that.displayCaptureAlertCode) return false;
        if (!r_2.a(alertDetails, that.alertDetails)) return false;
        return true;
    }

    public int hashCode() {
        // Enum hash is identity-based and can change between runs, so the result is only valid
        // within one process.
        int result = displayCaptureAlertCode.hashCode();
        result = 31 * result + alertDetails.hashCode();
        return result;
    }

    public String toString() {
        return "AlertDataDisplayCaptureAlert(displayCaptureAlertCode=" + this.displayCaptureAlertCode + ", alertDetails=" + this.alertDetails + ")";
    }

    public enum DisplayCaptureAlertCode {
        /**
         * Annotation strings equal the numeric codes, 0 to 6; NO_ERROR is 0, and both values must
         * stay in step.
         */
        @c_2("0") NO_ERROR(0),
        @c_2("1") UEM_CAPTURE_DISABLED(1),
        @c_2("2") APP_SECURE_FLAG_ENABLED(2),
        @c_2("3") SAMSUNG_KNOX_LICENSE_NOT_ACTIVATED(3),
        @c_2("4") SAMSUNG_KNOX_PERMISSION_NOT_GRANTED(4),
        @c_2("5") WIN_DXGI_ERROR(5),
        @c_2("6") SCREEN_IS_OFF(6);

        private static final a_2 codeLookup = b_2.a(values());
        private final int code;

        DisplayCaptureAlertCode(final int code) {
            this.code = code;
        }

    }
}
