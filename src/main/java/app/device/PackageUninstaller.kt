package app.device

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.core.content.ContextCompat
import app.remotecontrol2.RemoteControlHost
import com.lanrilor.rm.agent.R

/**
 * Asks the user to uninstall a package and answers the uninstall request with Success once the
 * package of that uid is removed.
 */
class PackageUninstaller(private val rcContext: RemoteControlHost) {

    fun uninstall(packageName: String, uid: Int, request: StringData) {
        val context = rcContext.context
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                if (intent.getIntExtra(Intent.EXTRA_UID, -1) != uid) return
                c.unregisterReceiver(this)
                val response = StringMessageImpl(request)
                response.header = UninstallResult.Success.code
                rcContext.sendBearerMessage(response)
            }
        }
        val filter = IntentFilter(Intent.ACTION_PACKAGE_REMOVED)
        filter.addDataScheme("package")
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        val intent = Intent(Intent.ACTION_DELETE, Uri.parse("package:$packageName"))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        rcContext.notifyUxRequestAppLaunch(intent, context.getString(R.string.tag_launching), null)
    }
}
