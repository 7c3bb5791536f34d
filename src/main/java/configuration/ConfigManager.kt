package configuration

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import app.alert.AndroidStubServiceAlert.StubServiceError
import app.logging.Logger

/**
 * Finds the companion stub app, the installed package that hosts the remote-control service,
 * when ApService starts a session. stubResult holds the package, or null, and what was found.
 */
class ConfigManager private constructor() {
    @Volatile
    var stubResult: Pair<PackageInfo?, StubServiceError> = Pair(null, StubServiceError.STUB_NOT_INSTALLED)
        private set

    fun init(context: Context) {
        val stub = context.packageManager.getInstalledPackages(PackageManager.GET_SERVICES).firstOrNull { info ->
            info.services?.any { it.name == "com.lannotia.stubrc.RemoteControlService" } == true
        }
        stubResult = Pair(stub, if (stub == null) StubServiceError.STUB_NOT_INSTALLED else StubServiceError.NO_ERROR)
        Logger.logDebug("ConfigManager.init stub: ${stub?.packageName}")
    }

    fun release(context: Context) {
        stubResult = Pair(null, StubServiceError.STUB_NOT_INSTALLED)
    }

    companion object {
        val getInstance = ConfigManager()
    }
}
