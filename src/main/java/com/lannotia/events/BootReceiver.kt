package com.lannotia.events

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lannotia.services.ApService

/**
 * The manifest's boot receiver: after BOOT_COMPLETED, ApService.handleBootEvent registers the Zebra
 * receiver, schedules the enrollment health check and resumes a pending connection.
 */
class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        ApService.handleBootEvent(context)
    }
}
