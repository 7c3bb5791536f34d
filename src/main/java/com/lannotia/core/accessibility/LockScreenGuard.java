package com.lannotia.core.accessibility;

import android.content.ComponentName;

import app.net.ComponentNameBuilder;
import app.sync.RemoteDataSource;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.Unit;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import java.util.ArrayList;

/**
 * Each instance subscribes itself to the resume events of the activities listed in lockActivities.
 * Both RemoteDataSource calls are routed to the two abstract handlers.
 */
public abstract class LockScreenGuard implements RemoteDataSource {
    public static final Companion Companion = new Companion(null);
    private static final ArrayList<String> lockActivities = new ArrayList<>();

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public abstract Object handleActivityResumed(String str, String str2, Continuation<? super Unit> continuation);

    public abstract Object handleLockScreenCheck(Continuation<? super Unit> continuation);

    /**
     * This runs in the superclass constructor, so this is registered before subclass constructors
     * finish. A callback arriving meanwhile would see subclass fields unset.
     */
    protected LockScreenGuard() {
        for (String lockActivity : lockActivities) {
            Intrinsics.checkNotNullExpressionValue(lockActivity, "next(...)");
            // Entries must have the form package/class. Anything that doesn't split into exactly
            // two parts is skipped silently.
            String[] split = StringsKt.split(lockActivity, new String[]{"/"}, false, 0).toArray(new String[0]);
            if (split.length == 2) {
                ComponentName activityName = ComponentNameBuilder.INSTANCE.createComponentNameFromStrings(split[0], split[1]);
                // Entries the builder cannot turn into a ComponentName are ignored.
                if (activityName != null) {
                    AssistAccessibility.Companion companion = AssistAccessibility.Companion;
                    String flattenToString = activityName.flattenToString();
                    Intrinsics.checkNotNullExpressionValue(flattenToString, "flattenToString(...)");
                    // Listeners are keyed by the flattened component name, so the key format must
                    // match what the accessibility side reports.
                    companion.addActivityListener(flattenToString, this);
                }
            }
        }
    }

    @Override
    public Object fetchData(String str, String str2, Continuation<? super Unit> continuation) {
        // Both string arguments are ignored.
        Object handleLockScreenCheck = handleLockScreenCheck(continuation);
        // COROUTINE_SUSPENDED must be passed through unchanged so the caller suspends. Any other
        // result is replaced by Unit.
        if (handleLockScreenCheck == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return handleLockScreenCheck;
        }
        return Unit.INSTANCE;
    }

    @Override
    public Object sendRequest(String str, String str2, Continuation<? super Unit> continuation) {
        // Both arguments are forwarded as received.
        Object handleActivityResumed = handleActivityResumed(str, str2, continuation);
        // The suspension marker is propagated; a completed result becomes Unit.
        if (handleActivityResumed == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return handleActivityResumed;
        }
        return Unit.INSTANCE;
    }

    static {
        // The static block fills the list before any constructor reads it. Entries added after an
        // instance is constructed are not registered for that instance.
        lockActivities.add("com.android.settings/.password.ChooseLockPattern");
        lockActivities.add("com.android.settings/.ChooseLockPattern");
        lockActivities.add("com.android.settings/.ChooseLockAdditionalPin");
        lockActivities.add("com.android.settings/.ConfirmLockPattern");
        lockActivities.add("com.android.settings/.ConfirmLockPattern$InternalActivity");
        lockActivities.add("com.lge.lockscreensettings/.ConfirmLockPattern$InternalActivity");
        lockActivities.add("com.lge.lockscreensettings/.ConfirmLockKnockOn$InternalActivity");
        lockActivities.add("com.lge.lockscreensettings/.ChooseLockPattern");
        lockActivities.add("com.lge.lockscreensettings/.ChooseLockKnockOn");
        lockActivities.add("com.lge.lockscreensettings/.lockscreen.ChooseLockPattern");
        lockActivities.add("com.lge.lockscreensettings/.lockscreen.ConfirmLockPattern$InternalActivity");
        lockActivities.add("com.lge.lockscreensettings/.lockscreen.ChooseLockKnockOn");
        lockActivities.add("com.lge.lockscreensettings/.lockscreen.ConfirmLockKnockOn$InternalActivity");
        lockActivities.add("com.samsung.android.knox.containercore/.common.MultiwindowLockActivity");
    }
}
