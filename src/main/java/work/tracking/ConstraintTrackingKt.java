/*
 * Completes a worker's settable future: isBatteryNotLow sets a failure result and isStorageNotLow
 * sets a retry result. Each returns the result of SettableFuture.set, which is true only if this
 * call completed the future and false if it was already done. The tag is built with WorkManager's
 * logger prefix.
 */
package work.tracking;

import androidx.work.ListenableWorker;
import androidx.work.impl.utils.futures.SettableFuture;

import androidx.work.Logger;

public final class ConstraintTrackingKt {
    private static final String TAG = Logger.tagWithPrefix("ConstraintTrkngWrkr");

    public static final String getTag() {
        return TAG;
    }

    public static final boolean isBatteryNotLow(SettableFuture<ListenableWorker.Result> $this$isBatteryNotLow) {
        return hasBatteryNotLow($this$isBatteryNotLow);
    }

    public static final boolean isStorageNotLow(SettableFuture<ListenableWorker.Result> $this$isStorageNotLow) {
        return hasStorageNotLow($this$isStorageNotLow);
    }

    private static final boolean hasBatteryNotLow(SettableFuture<ListenableWorker.Result> $this$hasBatteryNotLow) {
        return $this$hasBatteryNotLow.set(ListenableWorker.Result.failure());
    }

    private static final boolean hasStorageNotLow(SettableFuture<ListenableWorker.Result> $this$hasStorageNotLow) {
        return $this$hasStorageNotLow.set(ListenableWorker.Result.retry());
    }
}
