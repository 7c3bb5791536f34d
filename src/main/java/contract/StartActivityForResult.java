/*
 * Contract that launches a caller-built Intent and returns the raw result code and data Intent.
 * The input Intent is sent unchanged, and nothing is checked or converted on the way back.
 */
package contract;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import androidx.activity.result.ActivityResult;

import android.content.Context;
import android.content.Intent;

public final class StartActivityForResult extends ResultContract<Intent, ActivityResult> {
    public static final StartActivityCompanion companion = new StartActivityCompanion(null);

    /**
     * Empty holder; it carries no methods and is only created for the static companion field.
     */
    public static final class StartActivityCompanion {
        private StartActivityCompanion() {
        }

        public StartActivityCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public Intent createIntent(Context context, Intent input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        // The caller's Intent is returned as is, so its action, extras and flags are exactly what
        // gets launched.
        return input;
    }

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        // Every result code, including cancellation, is wrapped without inspection, and the Intent
        // may be null.
        return new ActivityResult(resultCode, intent);
    }
}
