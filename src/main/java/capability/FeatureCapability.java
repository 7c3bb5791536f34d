/*
 * Builds the top-level feature-capability XML from live screen, privacy and feature state. The
 * single INSTANCE's toXml reads the default Screen, stores a fresh Device and RemoteControl in
 * static fields, then appends their XML inside a root element with a fixed version of 2.4 and
 * auth-required false. Those static fields are overwritten on every call, so each document
 * reflects the state at call time, and all callers share them.
 */
package capability;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import app.auth.PrivacySettings;
import app.display.Screen;
import app.net.AppUtil;

public final class FeatureCapability {

    private static final boolean authRequired = false;
    private static Device device;
    private static RemoteControl remoteControl;

    public static final FeatureCapability INSTANCE = new FeatureCapability();
    private static final String version = "2.4";

    private FeatureCapability() {
    }

    public final String toXml(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Screen.Companion companion = Screen.Companion;
        Screen defaultScreen = companion.getDefaultScreen();
        device = new Device(defaultScreen.getRotationZeroSize().x, defaultScreen.getRotationZeroSize().y);
        boolean canUseFeature = AppUtil.canUseFeature(context);
        // The screen mode count becomes the resize level, the scale option count becomes the
        // quality level, active privacy mode becomes the unattended flag, and the feature check
        // becomes the shortcut flag.
        remoteControl = new RemoteControl(defaultScreen.getModes().size(), companion.getScaleOptionCount(), PrivacySettings.INSTANCE.isPrivacyModeActive(context), canUseFeature);
        StringBuilder sb = new StringBuilder();
        sb.append("<feature-capability version=\"");
        sb.append(version);
        sb.append("\" auth-required=\"");
        sb.append(authRequired);
        sb.append("\">");
        Device currentDevice = device;
        RemoteControl currentRemoteControl = null;
        if (currentDevice == null) {
            Intrinsics.throwUninitializedPropertyAccessException("device");
            currentDevice = null;
        }
        sb.append(currentDevice.toXml());
        RemoteControl storedRemoteControl = remoteControl;
        if (storedRemoteControl == null) {
            Intrinsics.throwUninitializedPropertyAccessException("remoteControl");
        } else {
            currentRemoteControl = storedRemoteControl;
        }
        sb.append(currentRemoteControl.toXml(context));
        sb.append("</feature-capability>");
        return sb.toString();
    }
}
