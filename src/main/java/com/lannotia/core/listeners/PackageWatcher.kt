package com.lannotia.core.listeners

import android.content.Context
import android.content.pm.PackageInfo
import app.agent4.CoroutineContexts
import app.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The installed packages, read off the main thread when ApService is created and dropped when it
 * is destroyed.
 */
object PackageWatcher {
    @Volatile
    private var packageInfos: List<PackageInfo> = emptyList()

    fun loadInstalledPackagesAsync(context: Context) {
        CoroutineScope(Dispatchers.IO).launch(CoroutineContexts.named("PackageWatcher:Load")) {
            packageInfos = context.packageManager.getInstalledPackages(0)
            Logger.logDebug("PackageWatcher: ${packageInfos.size} packages")
        }
    }

    fun clearPackageInfos() {
        packageInfos = emptyList()
    }
}
