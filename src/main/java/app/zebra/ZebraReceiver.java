package app.zebra;

import app.config.AppConfigManager;
import app.logging.Logger;
import app.net.AppUtil;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.view.InputEvent;

/**
 * This is a single shared receiver. onReceive unregisters it after the first ready broadcast, so
 * each registration handles that broadcast once.
 */
public final class ZebraReceiver extends BroadcastReceiver {
    public static final ZebraReceiver INSTANCE = new ZebraReceiver();

    private ZebraReceiver() {
    }

    /**
     * Any exception from connecting is caught and only its message is logged. A failed connect
     * therefore never escapes onReceive.
     */
    private final void enableZebraServices(Context context) {
        try {
            Logger.logDebug("ZebraMxFramework enableZebraMxServices, Supported: " + AppUtil.isZebra());
            if (AppUtil.isZebra()) {
                connectServices(context);
            }
        } catch (Exception e) {
            Logger.logInfo(e.getMessage());
        }
    }

    /**
     * Each service connects only while its config flag is on. The key service is checked before
     * the display service.
     */
    public final void connectServices(Context context) throws RemoteException, InterruptedException {
        Intrinsics.checkNotNullParameter(context, "context");
        Logger.logDebug("ZebraMxFramework: connect. ZebraDisplayService: " + AppConfigManager.isDisplayServiceEnabled(context) + ", ZebraKeyService: " + AppConfigManager.isKeyServiceEnabled(context));
        if (AppConfigManager.isKeyServiceEnabled(context)) {
            EventInjectionConnection.instance.connect(context);
        }
        if (AppConfigManager.isDisplayServiceEnabled(context)) {
            RemoteDisplayConnection.instance.connect(context);
        }
    }

    /**
     * Both services are disconnected whatever the config flags say.
     */
    public final void disconnectServices(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        EventInjectionConnection.instance.disconnect(context);
        RemoteDisplayConnection.instance.disconnect(context);
    }

    public final boolean dispatchKeyEvent(InputEvent event, int scannerId) {
        Intrinsics.checkNotNullParameter(event, "event");
        return EventInjectionConnection.instance.injectInputEvent(event, scannerId);
    }

    public final boolean dispatchMotionEvent(InputEvent event, int scannerId, int displayId) {
        Intrinsics.checkNotNullParameter(event, "event");
        return EventInjectionConnection.instance.injectInputEventOnDisplay(event, scannerId, displayId);
    }

    /**
     * Passes 1 for any non-zero display id and 0 for display 0.
     */
    public final void setScannerEnabled(int displayId) {
        (displayId == 0 ? EventInjectionConnection.instance : EventInjectionConnection.instance).setSecondaryScreenFlag(displayId != 0 ? 1 : 0);
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // Intents without an action are ignored.
        if (intent.getAction() == null) {
            return;
        }
        // The action is compared ignoring case.
        if (StringsKt.equals(intent.getAction(), "com.symbol.mxmf.intent.MX_FRAMEWORK_SERVICE_IS_READY", true)) {
            Logger.logDebug("ZebraMxFramework: onReceive: com.symbol.mxmf.intent.MX_FRAMEWORK_SERVICE_IS_READY");
            enableZebraServices(context);
            // Unregistering goes through the application context. The receiver must have been
            // registered there, or unregisterReceiver throws IllegalArgumentException.
            context.getApplicationContext().unregisterReceiver(this);
        }
    }
}
