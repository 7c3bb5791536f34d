/*
 * Lists the device's keyboards as input-devices XML. The no-argument and mask-1 constructors scan
 * attached input devices once, at construction, so the list is a snapshot and later attachments
 * are not reflected. toXml renders each Keyboard in order inside a keyboards element. Equality and
 * hashing follow the list's element-wise comparison.
 */
package capability;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.view.InputDevice;

import app.net.StringUtils;

import java.util.ArrayList;
import java.util.List;

public final class InputDevices {
    private final List<Keyboard> keyboards;

    public InputDevices(List<Keyboard> keyboards) {
        Intrinsics.checkNotNullParameter(keyboards, "keyboards");
        this.keyboards = keyboards;
    }

    public InputDevices(List list, int mask, DefaultConstructorMarker marker) {
        // Bit 1 of mask discards the given list and detects keyboards instead. RemoteControl
        // relies on this by passing null with mask 1.
        this((mask & 1) != 0 ? detectKeyboards() : list);
    }

    // Default keyboard plus every attached device reporting a keyboard source
    private static final List<Keyboard> detectKeyboards() {
        List<Keyboard> arrayList = new ArrayList<>();
        // A default entry, with name default and value -1, always comes first, so the list is
        // never empty, even when no device matches or getDeviceIds returns null.
        arrayList.add(new Keyboard(null, 0, 3, null));
        int[] deviceIds = InputDevice.getDeviceIds();
        if (deviceIds != null) {
            for (int deviceId : deviceIds) {
                InputDevice device = InputDevice.getDevice(deviceId);
                // Every bit of 257 must be present in the sources, not just one of them. The
                // keyboard value stored is the device id.
                if (device != null && (device.getSources() & 257) == 257) {
                    String format = StringUtils.format(device.getName());
                    Intrinsics.checkNotNullExpressionValue(format, "format(...)");
                    arrayList.add(new Keyboard(format, device.getId()));
                }
            }
        }
        return arrayList;
    }

    private static final CharSequence formatKeyboard(Keyboard keyboard) {
        Intrinsics.checkNotNullParameter(keyboard, "it");
        return keyboard.toXml();
    }

    public final String toXml() {
        return "<input-devices>" + ("<keyboards>" + CollectionsKt.joinToString(this.keyboards, "", "", "", -1, "...", InputDevices::formatKeyboard) + "</keyboards>") + "</input-devices>";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof InputDevices)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.keyboards, ((InputDevices) other).keyboards)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.keyboards.hashCode();
    }

    @Override
    public String toString() {
        return "InputDevices(keyboards=" + this.keyboards + ")";
    }

    public InputDevices() {
        this((List) null, 1, (DefaultConstructorMarker) null);
    }
}
