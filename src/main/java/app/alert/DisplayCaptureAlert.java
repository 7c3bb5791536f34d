/*
 * Carries the alert that explains why display capture is or is not possible, as a reason code plus
 * a free-text detail string, and is turned into JSON by the inherited toJson. The code is the only
 * field with a getter, so callers can branch on it. The alert detail can only be read through the
 * JSON or toString output.
 */
package app.alert;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public final class DisplayCaptureAlert extends AlertData {
    @SerializedName("displayCaptureAlertCode")
    private final DisplayCaptureAlertCode displayCaptureAlertCode;
    @SerializedName("alertDetails")
    private final String alertDetails;

    public DisplayCaptureAlert(final DisplayCaptureAlertCode displayCaptureAlertCode,
                               final String alertDetails) {
        super();
        // A null code or detail fails here. An empty detail string is accepted.
        Intrinsics.checkNotNullParameter(displayCaptureAlertCode, "displayCaptureAlertCode");
        Intrinsics.checkNotNullParameter(alertDetails, "alertDetails");

        this.displayCaptureAlertCode = displayCaptureAlertCode;
        this.alertDetails = alertDetails;
    }

    /**
     * Returns the enum constant itself, not its numeric code.
     */
    public DisplayCaptureAlertCode getDisplayCaptureAlertCode() {
        return displayCaptureAlertCode;
    }

    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof DisplayCaptureAlert)) return false;

        final DisplayCaptureAlert that = (DisplayCaptureAlert) o;
        // The code is compared first by identity, and the detail text is then compared by content.
        // An alert with the same code but different detail text is therefore a different value.
        if (displayCaptureAlertCode != that.displayCaptureAlertCode) return false;
        if (!Intrinsics.areEqual(alertDetails, that.alertDetails)) return false;
        return true;
    }

    public int hashCode() {
        int result = displayCaptureAlertCode.hashCode();
        // Combines the two hashes as 31 * codeHash + detailHash, matching the two fields that
        // equals compares.
        result = 31 * result + alertDetails.hashCode();
        return result;
    }

    public String toString() {
        return "AlertDataDisplayCaptureAlert(displayCaptureAlertCode=" + this.displayCaptureAlertCode + ", alertDetails=" + this.alertDetails + ")";
    }

    /**
     * Seven reasons are defined. Each serializes as its annotated digit, so SCREEN_IS_OFF is
     * written as "6" and NO_ERROR as "0".
     */
    public enum DisplayCaptureAlertCode {
        @SerializedName("0") NO_ERROR(0),
        @SerializedName("1") UEM_CAPTURE_DISABLED(1),
        @SerializedName("2") APP_SECURE_FLAG_ENABLED(2),
        @SerializedName("3") SAMSUNG_KNOX_LICENSE_NOT_ACTIVATED(3),
        @SerializedName("4") SAMSUNG_KNOX_PERMISSION_NOT_GRANTED(4),
        @SerializedName("5") WIN_DXGI_ERROR(5),
        @SerializedName("6") SCREEN_IS_OFF(6);

        private static final EnumEntries codeLookup = EnumEntriesKt.enumEntries(values());
        private final int code;

        DisplayCaptureAlertCode(final int code) {
            this.code = code;
        }

    }
}
