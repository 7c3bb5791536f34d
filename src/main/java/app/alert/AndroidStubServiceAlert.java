/*
 * Carries the alert that reports a stub service's status code together with the service packages
 * it concerns, serialized to JSON through the inherited toJson. Gson takes the JSON keys from the
 * @SerializedName annotations, so the JSON keys are "stubServiceAlertCode" and "servicePackages"
 * rather than the field names. The equals and hashCode methods give the alert value semantics over
 * both fields.
 */
package app.alert;

import app.logging.ServicePackage;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import java.util.List;

public final class AndroidStubServiceAlert extends AlertData {
    @SerializedName("stubServiceAlertCode")
    private final StubServiceError stubServiceError;
    @SerializedName("servicePackages")
    private final List<ServicePackage> servicePackages;

    public AndroidStubServiceAlert(final StubServiceError stubServiceError,
                                   final List<ServicePackage> servicePackages) {
        super();
        // Both arguments are rejected here when null, which matters because hashCode dereferences
        // both fields without any null check.
        Intrinsics.checkNotNullParameter(stubServiceError, "stubServiceError");
        Intrinsics.checkNotNullParameter(servicePackages, "servicePackages");

        this.stubServiceError = stubServiceError;
        this.servicePackages = servicePackages;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof AndroidStubServiceAlert)) return false;

        final AndroidStubServiceAlert that = (AndroidStubServiceAlert) o;
        // Identity comparison is enough for enum constants, since each constant is a single
        // instance.
        if (stubServiceError != that.stubServiceError) return false;
        // List equality is order-sensitive, so two alerts with the same packages in a different
        // order are not equal.
        if (!Intrinsics.areEqual(servicePackages, that.servicePackages)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = stubServiceError.hashCode();
        result = 31 * result + servicePackages.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "AlertDataAndroidStubServiceAlert(stubServiceError=" + this.stubServiceError + ", servicePackages=" + this.servicePackages + ")";
    }

    /**
     * Gson writes the annotated string in place of the constant name, so STUB_NOT_INSTALLED
     * appears in the JSON as "1".
     */
    public enum StubServiceError {
        @SerializedName("0") NO_ERROR(0),
        @SerializedName("1") STUB_NOT_INSTALLED(1),
        @SerializedName("2") STUB_INCORRECT_VERSION_INSTALLED(2);

        private static final EnumEntries codeLookup = EnumEntriesKt.enumEntries(values());
        private final int code;

        StubServiceError(final int code) {
            this.code = code;
        }

    }
}
