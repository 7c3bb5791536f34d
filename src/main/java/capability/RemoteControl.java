/*
 * Builds the rc element describing remote-control capabilities. The constructor takes two image
 * levels and two flags, derives the snapshot and record auth modes and the fine-gesture flag from
 * them and from the current injection mode, and builds every nested capability object once. toXml
 * then concatenates those objects' XML in a fixed order, refreshing only the app-shortcuts flag
 * from the work-profile state on each call. Equality, hashing and the string form cover only the
 * four constructor arguments.
 */
package capability;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;

import app.inject.InjectMode;
import app.permissions.SetupRequirements;
import kotlin.collections.CollectionsKt;

public final class RemoteControl {
    private final int imageResizeLevel;
    private final int imageQualityLevel;
    private final boolean unattended;
    private final boolean applicationShortcutsSupported;
    private final ArrayList<String> codecs;
    private final MaskSupport mask;
    private final StreamingSupport gestures;
    private final MultiDisplay multiDisplay;
    private final ImageSupport imageSupport;
    private final TouchSupport pointer;
    private final MouseSupport mouse;
    private final Support uninstall;
    private final Support chat;
    private final Support simulateOrientation;
    private final WhiteboardSupport hardwareKeys;
    private final Keys keys;
    private final InputDevices inputDevices;
    private final DeviceExtensions deviceExtensions;
    private final RemoteAction remoteSnapshotAction;
    private final RemoteAction remoteRecordAction;
    /**
     * This field is not final because toXml replaces it on every call. getAppShortcuts returns
     * whatever the last toXml call or the constructor stored.
     */
    private Support appShortcuts;
    private final Support fineGesture;

    public RemoteControl(int imageResizeLevel, int imageQualityLevel, boolean unattended, boolean applicationShortcutsSupported) {
        this.imageResizeLevel = imageResizeLevel;
        this.imageQualityLevel = imageQualityLevel;
        this.unattended = unattended;
        this.applicationShortcutsSupported = applicationShortcutsSupported;
        // Codec order is preserved in the output:
        // <codecs><codec>VP8</codec><codec>H264</codec></codecs>.
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("VP8");
        arrayList.add("H264");
        this.codecs = arrayList;
        this.mask = new MaskSupport(false, false, 3, null);
        this.gestures = new StreamingSupport(false, 1, null);
        this.multiDisplay = new MultiDisplay(false, 1, null);
        this.imageSupport = new ImageSupport(imageResizeLevel, imageQualityLevel);
        this.pointer = new TouchSupport(false, 1, null);
        this.mouse = new MouseSupport(false, false, 3, null);
        this.uninstall = new Support(false, 1, null);
        this.chat = new Support(false);
        this.simulateOrientation = new Support(true);
        this.hardwareKeys = new WhiteboardSupport(false, 1, null);
        this.keys = new Keys(false, false, 3, null);
        // Passing null with mask 1 makes InputDevices detect keyboards, so constructing a
        // RemoteControl scans attached input devices.
        this.inputDevices = new InputDevices(null, 1, null);
        // Mask 1 turns the false argument into supported true.
        this.deviceExtensions = new DeviceExtensions(false, 1, null);
        // When unattended is true both actions get Auto; otherwise both get UserConsent.
        this.remoteSnapshotAction = new RemoteAction(unattended ? "Auto" : "UserConsent");
        this.remoteRecordAction = new RemoteAction(unattended ? "Auto" : "UserConsent");
        this.appShortcuts = new Support(applicationShortcutsSupported);
        // supportsFineGesture reads the current injection mode, so this flag is fixed when the
        // object is built.
        this.fineGesture = new Support(supportsFineGesture());
    }

    private static final CharSequence formatCodec(String str) {
        Intrinsics.checkNotNullParameter(str, "it");
        return "<codec>" + str + "</codec>";
    }

    private final boolean supportsFineGesture() {
        // Fine gestures are reported as unsupported only when the accessibility API injection mode
        // is active on a platform below O (API 26). Every other combination returns true.
        if (InjectMode.getCurrentMode().isAccessibilityApi() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        return true;
    }

    public final Support getAppShortcuts() {
        return this.appShortcuts;
    }

    public final String toXml(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Replaces the flag passed to the constructor with the current work-profile state, so the
        // app-shortcuts attribute reflects the context given here rather than
        // applicationShortcutsSupported.
        this.appShortcuts = new Support(SetupRequirements.INSTANCE.isWorkProfileActive(context));
        // Element order is: codecs, mask, gestures, multi-display, image support, simulate-orient,
        // pointer, mouse, uninstall, chat, hardware keys, keys, input devices, device extensions,
        // remote-snapshot, remote-record, app-shortcuts, fine-gesture.
        return "<rc><codecs>" + CollectionsKt.joinToString(this.codecs, "", "", "", -1, "...", RemoteControl::formatCodec) + "</codecs>" + this.mask.toXml() + this.gestures.toXml() + this.multiDisplay.toXml() + this.imageSupport.toXml() + "<simulate-orient supported=\"" + this.simulateOrientation.getSupported() + "\" />" + this.pointer.toXml() + this.mouse.toXml() + "<uninstall supported=\"" + this.uninstall.getSupported() + "\" /><chat supported=\"" + this.chat.getSupported() + "\" />" + this.hardwareKeys.toXml() + this.keys.toXml() + this.inputDevices.toXml() + this.deviceExtensions.toXml() + "<remote-snapshot auth-mode=\"" + this.remoteSnapshotAction.getAuthMode() + "\"/><remote-record auth-mode=\"" + this.remoteRecordAction.getAuthMode() + "\"/><app-shortcuts supported=\"" + getAppShortcuts().getSupported() + "\" /><fine-gesture supported=\"" + this.fineGesture.getSupported() + "\" /></rc>";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RemoteControl)) {
            return false;
        }
        RemoteControl remoteControl = (RemoteControl) other;
        if (this.imageResizeLevel != remoteControl.imageResizeLevel) {
            return false;
        }
        if (this.imageQualityLevel != remoteControl.imageQualityLevel) {
            return false;
        }
        if (this.unattended != remoteControl.unattended) {
            return false;
        }
        return this.applicationShortcutsSupported == remoteControl.applicationShortcutsSupported;
    }

    @Override
    public int hashCode() {
        // For example, levels 3 and 2 with unattended true and shortcuts false give ((3 * 31 + 2)
        // * 31 + 1231) * 31 + 1237 = 130693.
        return (((((((Integer.hashCode(this.imageResizeLevel) * 31) + Integer.hashCode(this.imageQualityLevel)) * 31) + Boolean.hashCode(this.unattended)) * 31) + Boolean.hashCode(this.applicationShortcutsSupported)));
    }

    @Override
    public String toString() {
        return "RemoteControl(imageResizeLvel=" + this.imageResizeLevel + ", imageQualityLevel=" + this.imageQualityLevel + ", unattended=" + this.unattended + ", applicationShortcutsSupported=" + this.applicationShortcutsSupported + ")";
    }
}
