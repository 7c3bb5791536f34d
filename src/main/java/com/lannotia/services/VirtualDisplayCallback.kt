package com.lannotia.services

import android.hardware.display.VirtualDisplay
import app.logging.Logger

/**
 * Only logs pause and resume events of the mirrored display.
 */
class VirtualDisplayCallback : VirtualDisplay.Callback() {
    override fun onPaused() {
        Logger.logDebug("MediaProjection VirtualDisplay paused.")
    }

    override fun onResumed() {
        Logger.logDebug("MediaProjection VirtualDisplay resumed.")
    }
}
