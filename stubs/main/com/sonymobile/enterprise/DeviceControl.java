package com.sonymobile.enterprise;

import android.content.ComponentName;
import android.content.Context;

/**
 * Stand-in for the device vendor's enterprise remote-control library, which only that vendor's
 * devices carry. This host offers no remote control through it: it is only created.
 */
public class DeviceControl {

    public interface DeviceControlSessionListener {
    }

    public DeviceControl(ComponentName admin, Context context, DeviceControlSessionListener listener) {
    }
}
