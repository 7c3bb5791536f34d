package contract;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;

public abstract class ResultContract<I, O> {
    public abstract Intent createIntent(Context context, I input);

    public abstract O parseResult(int resultCode, Intent intent);

    /**
     * The default never has an immediate result, so every call leads to a launch.
     */
    public SyncResult<O> createSynchronousResult(Context context, I input) {
        Intrinsics.checkNotNullParameter(context, "context");
        return null;
    }

    /**
     * Wraps a ready result, so a null SyncResult ("must launch") stays distinct from a result
     * whose value is null.
     */
    public static final class SyncResult<T> {
        private final T value;

        public SyncResult(T t) {
            this.value = t;
        }

        public final T getValue() {
            return this.value;
        }
    }
}
