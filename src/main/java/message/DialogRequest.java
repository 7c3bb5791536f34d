/*
 * Immutable Parcelable value holding the title, content, icon resource id and two button labels
 * for an alert dialog. writeToParcel writes the five values in a fixed order and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order, turning a missing
 * string into an empty one. equals and hashCode cover all five fields, so a request that has been
 * written to a parcel and read back equals the original.
 */
package message;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class used to display an Alert Dialog
 * @property dialogTitle title text
 * @property dialogContent content text
 * @property dialogIconResource icon as a resource in project (usually R.drawable.[some_resource])
 * @property positiveButtonText alternative text to "Yes"
 * @property negativeButtonText alternative text to "No"
 */
public final class DialogRequest implements Parcelable {
    /**
     * Factory used to rebuild DialogRequest objects from a Parcel; it is exposed through the
     * static CREATOR field below.
     */
    public static final class Creator implements Parcelable.Creator<DialogRequest> {
        private Creator() {
        }

        @Override
        public DialogRequest createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new DialogRequest(parcel);
        }

        @Override
        public DialogRequest[] newArray(int size) {
            // Returns an array of the requested length with every slot null.
            return new DialogRequest[size];
        }

        public Creator(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * The Parcelable protocol expects a public static field with this exact name.
     */
    public static final Creator CREATOR = new Creator(null);
    private final String dialogContent;
    private final int dialogIconResource;
    private final String dialogTitle;
    private final String negativeButtonText;
    private final String positiveButtonText;

    // A missing string in the parcel is read as an empty string
    private static final String readStringOrEmpty(Parcel parcel) {
        String str = parcel.readString();
        if (str != null) {
            return str;
        }
        return "";
    }

    public final String getDialogContent() {
        return this.dialogContent;
    }

    public final int getDialogIconResource() {
        return this.dialogIconResource;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel content holds no file descriptors.
        return 0;
    }

    public final String getDialogTitle() {
        return this.dialogTitle;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination over all five fields, in the same order equals
        // compares them.
        return (((((((this.dialogTitle.hashCode() * 31) + this.dialogContent.hashCode()) * 31) + Integer.hashCode(this.dialogIconResource)) * 31) + this.positiveButtonText.hashCode()) * 31) + this.negativeButtonText.hashCode();
    }

    @Override
    public String toString() {
        return "DialogRequest(dialogTitle=" + this.dialogTitle + ", dialogContent=" + this.dialogContent + ", dialogIconResource=" + this.dialogIconResource + ", positiveButtonText=" + this.positiveButtonText + ", negativeButtonText=" + this.negativeButtonText + ")";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // The write order (title, content, icon, positive, negative) must stay in step with the
        // read order in the Parcel constructor, or values land in the wrong fields.
        parcel.writeString(this.dialogTitle);
        parcel.writeString(this.dialogContent);
        parcel.writeInt(this.dialogIconResource);
        parcel.writeString(this.positiveButtonText);
        parcel.writeString(this.negativeButtonText);
    }

    public DialogRequest(String dialogTitle, String dialogContent, int dialogIconResource, String positiveButtonText, String negativeButtonText) {
        // Kotlin null checks throw on any null string; the icon id is an int and needs no check.
        Intrinsics.checkNotNullParameter(dialogTitle, "dialogTitle");
        Intrinsics.checkNotNullParameter(dialogContent, "dialogContent");
        Intrinsics.checkNotNullParameter(positiveButtonText, "positiveButtonText");
        Intrinsics.checkNotNullParameter(negativeButtonText, "negativeButtonText");
        this.dialogTitle = dialogTitle;
        this.dialogContent = dialogContent;
        this.dialogIconResource = dialogIconResource;
        this.positiveButtonText = positiveButtonText;
        this.negativeButtonText = negativeButtonText;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DialogRequest)) {
            return false;
        }
        DialogRequest dialogRequest = (DialogRequest) other;
        // Compares all five fields, so two requests that differ only in a button label are not
        // equal.
        return Intrinsics.areEqual(this.dialogTitle, dialogRequest.dialogTitle) && Intrinsics.areEqual(this.dialogContent, dialogRequest.dialogContent) && this.dialogIconResource == dialogRequest.dialogIconResource && Intrinsics.areEqual(this.positiveButtonText, dialogRequest.positiveButtonText) && Intrinsics.areEqual(this.negativeButtonText, dialogRequest.negativeButtonText);
    }

    public DialogRequest(Parcel parcel) {
        // Java evaluates arguments left to right, so the reads happen in the order they were
        // written: title, content, icon, positive, negative.
        this(readStringOrEmpty(parcel), readStringOrEmpty(parcel), parcel.readInt(), readStringOrEmpty(parcel), readStringOrEmpty(parcel));
        Intrinsics.checkNotNullParameter(parcel, "parcel");
    }

    public final String getNegativeButtonText() {
        return this.negativeButtonText;
    }

    public final String getPositiveButtonText() {
        return this.positiveButtonText;
    }
}
