/*
 * Answers remote-control bearer messages, picking a handler from the message type byte and sending
 * each reply through the same RemoteControlHost. Device-extension requests (type 27) get an XML
 * grid of running processes, launcher apps, device info or fixed shortcuts, filtered and
 * checksummed before sending. Other types launch an app, kill a process, start an uninstall,
 * return the current time, or hand off to MessageHandlers for profile and stats. A process list
 * must be built before a kill can succeed, because killProcess only accepts a name and pid already
 * stored in processCache by buildProcessListXml.
 */
package app.device

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import app.logging.Logger
import app.net.AppUtil
import app.net.Checksum
import app.bearer.BearerMessage
import app.bearer.BearerMessageListener
import app.message.TextProvider.TextData as LaunchAppRequest
import app.message.TextProvider.TextFlag as LaunchAppResponse
import app.remotecontrol2.RemoteControlHost
import java.io.File
import java.text.DateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * rcContext supplies the Android Context for every query and is the only channel replies are sent
 * through.
 */
class DeviceExtensionProcessor(private val rcContext: RemoteControlHost) : BearerMessageListener {
    /**
     * Receives type-35 uninstall requests only after the target package has been found on the
     * device.
     */
    private val appStateTracker = PackageUninstaller(rcContext)
    /**
     * Set once in init to MAIN plus LAUNCHER, so the app list holds only activities shown in the
     * launcher; a package with two launcher activities yields two rows.
     */
    private val launcherIntent: Intent
    /**
     * Keyed by process name and shared by the process-list builder and killProcess; it is
     * concurrent because both can run from message handling.
     */
    private val processCache: MutableMap<String, ProcessEntry> = ConcurrentHashMap()

    init {
        launcherIntent = Intent(Intent.ACTION_MAIN, null)
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER)
    }

    /**
     * Fixed grid. ProcId and AppPath hold the same text in every row, and only Browser and Dial
     * have Arguments "true". The ampersand must stay escaped as &amp; or the XML is malformed.
     */
    private fun shortCuts():String {

        val str = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
                "<device-extension name = \"SHORTCUTS\">" +
                "<extension-block>" +
                "<grid>" +
                "<column name=\"ProcId\"/>" +
                "<column name=\"AppPath\"/>" +
                "<column name=\"Arguments\"/>" +
                "<row><cell name=\"About phone\"/><cell name=\"About phone\"/><cell name=\"\"/></row>" +
                "<row><cell name=\"Accounts and sync\"/><cell name=\"Accounts and sync\"/><cell name=\"\"/></row>" +
                "<row><cell name=\"add account\"/><cell name=\"add account\"/><cell name=\"\"/></row>" +
                "<row><cell name=\"AddressBook\"/><cell name=\"AddressBook\"/><cell name=\"\"/></row>" +
                "<row><cell name=\"Apn\"/><cell name=\"Apn\"/><cell name=\"\"/></row>" +
                "<row><cell name=\"Application\"/><cell name=\"Application\"/><cell name=\"\"/></row>" +
                "<row><cell name=\"Bluetooth\"/><cell name=\"Bluetooth\"/><cell name=\"\"/></row>" +
                "<row><cell name=\"Browser\"/><cell name=\"Browser\"/><cell name=\"true\"/></row>" +
                "<row><cell name=\"CallLog\"/><cell name=\"CallLog\"/><cell name=\"\"/></row>" +
                "<row><cell name=\"Call settings\"/><cell name=\"Call settings\"/><cell name=\"\"/></row>" +
                "<row><cell name=\"Dial\"/><cell name=\"Dial\"/><cell name=\"true\"/></row>" +
                "<row><cell name=\"Display\"/><cell name=\"Display\"/><cell name=\"\"/></row>" +
                "<row><cell name=\"Locale\"/><cell name=\"Locale\"/><cell name=\"\"/></row>" +
                "<row><cell name=\"Location and security\"/><cell name=\"Location and security\"/><cell name=\"\"/></row>" +
                "<row><cell name=\"Maps\"/><cell name=\"Maps\"/><cell name=\"\"/></row>" +
                "<row><cell name=\"Market\"/><cell name=\"Market\"/><cell name=\"\"/></row>" +
                "<row><cell name=\"Phone\"/><cell name=\"Phone\"/><cell name=\"\"/></row>" +
                "<row><cell name=\"Privacy\"/><cell name=\"Privacy\"/><cell name=\"\"/></row>" +
                "<row><cell name=\"Settings\"/><cell name=\"Settings\"/><cell name=\"\"/></row>" +
                "<row><cell name=\"Sound\"/><cell name=\"Sound\"/><cell name=\"\"/></row>" +
                "<row><cell name=\"Sms\"/><cell name=\"Sms\"/><cell name=\"\"/></row>" +
                "<row><cell name=\"Wifi\"/><cell name=\"Wifi\"/><cell name=\"\"/></row>" +
                "<row><cell name=\"Wireless and networks\"/><cell name=\"Wireless and networks\"/><cell name=\"\"/></row>" +
                "<row><cell name=\"Reboot-Device\"/><cell name=\"Reboot-Device\"/><cell name=\"\"/></row>" +
                "<row><cell name=\"System Updates\"/><cell name=\"System Updates\"/><cell name=\"\"/></row>" +
                "<row><cell name=\"Battery\"/><cell name=\"Battery\"/><cell name=\"\"/></row>" +
                "<row><cell name=\"Manage Apps\"/><cell name=\"Manage Apps\"/><cell name=\"\"/></row>" +
                "<row><cell name=\"Storage\"/><cell name=\"Storage\"/><cell name=\"\"/></row>" +
                "<row><cell name=\"MyAT&amp;T\"/><cell name=\"MyAT&amp;T\"/><cell name=\"\"/></row>" +
                "</grid>" +
                "</extension-block>" +
                "</device-extension>"

        return str
    }

    private suspend fun sendDeviceExtension(
        context: RemoteControlHost,
        textData: TextData,
    ) {
        // Keeps the request text in its original case so the log line and the devinfo request
        // carry exactly what was received.
        val id=textData.text
        // ENGLISH locale makes the lowercase match independent of the device language, so
        // "PROC_LIST" maps to "proc_list" in any locale.
        val xml = when (textData.text.lowercase(Locale.ENGLISH)) {
            "proc_list" -> {
                buildProcessListXml(context.getContext())
            }

            "applist" -> {
                buildAppListXml(context.getContext())
            }

            "devinfo" -> {
                buildDeviceInfoXml(context.getContext(), id)
            }

            "shortcuts" -> {
                shortCuts()
            }

            else -> {
                // An unknown request name still gets a reply, with an empty text and the checksum
                // of an empty byte array.
                val str = ""
                str
            }
        }

        Logger.logDebug("Device Extension: $id, XML: $xml")

        val textFlag = TextFlag(textData)
        // \p{C} removes control, format and unassigned characters, for example a stray tab or
        // newline pulled from an app label.
        textFlag.text = xml.replace(Regex("\\p{C}"), "")
        textFlag.flag = 1
        // The checksum covers the XML before filtering, so it equals the checksum of the sent text
        // only when no characters were removed.
        textFlag.bytes = Checksum.compute(xml.toByteArray())

        context.sendBearerMessage(textFlag)
    }

    private fun buildAppListXml(context: Context): String {
        val builder = StringBuilder()
        builder.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>")
        builder.append("<device-extension id=\"2000\" name = \"APPLIST\">")
        builder.append("<extension-block>")
        builder.append("<grid>")

        // The header row defines the columns, and each entry.toXml() row must follow the same
        // column order.
        builder.append(AppEntry.header)

        val apps = ArrayList<ResolveInfo>()

        // From API 33 the flags are passed as a ResolveInfoFlags object; older releases take the
        // int overload below.
        val list: List<ResolveInfo> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.queryIntentActivities(
                launcherIntent,
                PackageManager.ResolveInfoFlags.of(0L)
            )
        } else {
            context.packageManager.queryIntentActivities(launcherIntent, 0x01)
        }

        apps.addAll(list)

        val packageManager = context.packageManager
        // Sorts rows by the label each activity shows, as resolved by this PackageManager, rather
        // than by package name.
        Collections.sort(apps, ResolveInfo.DisplayNameComparator(packageManager))

        for (app in apps) {
            val name = app.activityInfo.packageName

            val entry = AppEntry(name)
            entry.label = app.loadLabel(context.packageManager).toString()
            entry.processName = app.activityInfo.processName
            entry.uid = app.activityInfo.applicationInfo.uid

            val formatter = DateFormat.getDateInstance(DateFormat.MEDIUM)
            val backupDate = File(app.activityInfo.applicationInfo.sourceDir).lastModified()
            val changedAt = formatter.format(Date(backupDate))

            // A row counts as a user app when the package is not a system app, or when it is a
            // system app that has received an update.
            entry.userApp =
                (app.activityInfo.applicationInfo.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 || (app.activityInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == 0

            // When package info cannot be read, the version fields keep whatever defaults AppEntry
            // gives them and the row is still written.
            val packageInfo: PackageInfo? =
                AppUtil.getPackageInfoOrNull(context, app.activityInfo.packageName)

            if (packageInfo != null) {
                entry.versionCode = versionCodeOf(packageInfo)
                entry.versionName = packageInfo.versionName
            }

            builder.append(entry.toXml())
        }

        builder.append("</grid>")
        builder.append("</extension-block>")
        builder.append("</device-extension>")

        return builder.toString()
    }

    /**
     * From API 28 longVersionCode also holds the major version bits; older releases only have the
     * int versionCode, widened here.
     */
    private fun versionCodeOf(pi: PackageInfo): Long {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            pi.longVersionCode
        } else {
            @Suppress("DEPRECATION")
            pi.versionCode.toLong()
        }
    }

    private fun buildDeviceInfoXml(context: Context, flags: String): String {
        // The raw request text is passed as the request flags, and every section from
        // DeviceInfoCollector is appended to its one section.
        val info: DeviceInfoRequest = DeviceInfoRequest(flags)
        info.items.section.items += DeviceInfoCollector.sections(context)

        return info.toXml()
    }

    private fun importanceName(importance: Int): String {

        // Uses reflection on the public fields so that any importance constant the platform
        // defines can be named, not just a hard-coded set.
        val fields = ActivityManager.RunningAppProcessInfo::class.java.fields
        val matchingFields = fields.filter { it.name.startsWith("IMPORTANCE_") }
        // The lowercase instance field "importance" is skipped by the prefix filter, so only the
        // static constants are read with get(null); 100 maps to "IMPORTANCE_FOREGROUND".
        val matchedField = matchingFields.find {
            it.get(null) == importance
        }

        val name = matchedField?.name

        // A value that matches no constant is reported as "Unknown" instead of failing the whole
        // list.
        return name ?: "Unknown"
    }

    private fun buildProcessListXml(context: Context): String {
        val builder = StringBuilder()
        builder.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>")
        builder.append("<device-extension id=\"3000\" name = \"PROC_LIST\">")
        builder.append("<extension-block>")
        builder.append("<grid>")

        builder.append(ProcessEntry.header)

        val proc_man = context.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        // The platform may return null here, in which case the grid is sent with its header and no
        // rows.
        val procs = proc_man.runningAppProcesses

        if (procs != null) {
            for (proc in procs) {
                val name = proc.processName

                val entry = ProcessEntry(name)

                entry.pid = proc.pid
                entry.importance = importanceName(proc.importance)
                entry.uid = proc.uid
                entry.uidText = proc.uid.toString()
                // Marks each process whose uid differs from this app's own uid.
                entry.otherApp = entry.uid != android.os.Process.myUid()
                // A shared uid can map to several packages; only the first is used for the label
                // and version columns.
                val packageNames = context.packageManager.getPackagesForUid(entry.uid)

                if (packageNames != null && packageNames.isNotEmpty()) {
                    val packageInfo: PackageInfo? =
                        AppUtil.getPackageInfoOrNull(context, packageNames[0])

                    if (packageInfo != null) {
                        entry.label = packageInfo.applicationInfo!!.loadLabel(context.packageManager)
                            .toString()
                        entry.versionName = packageInfo.versionName
                        entry.versionCode = versionCodeOf(packageInfo)

                        // Memory figures are read only when package info was found, so processes
                        // without it keep the default privateDirty and pss.
                        val memoryInfo = proc_man.getProcessMemoryInfo(intArrayOf(entry.pid))
                        if (memoryInfo.isNotEmpty()) {
                            entry.privateDirty = memoryInfo[0].totalPrivateDirty
                            entry.pss = memoryInfo[0].totalPss
                        }
                    }
                }
                builder.append(entry.toXml())

                // Every listed process is cached even without package info, and a later process
                // with the same name replaces the earlier entry.
                processCache.put(proc.processName, entry)
            }
        }

        builder.append("</grid>")
        builder.append("</extension-block>")
        builder.append("</device-extension>")

        return builder.toString()
    }

    /**
     * Returns a ResultCode byte and checks success by rebuilding the process list after the kill
     * instead of trusting the kill call.
     */
    fun killProcess(context: Context, processName: String, pid: Int): Byte {
        var status = ResultCode.Failed.code

        // A name not yet listed by a proc_list request fails at once, because no pid is known to
        // compare against.
        if (processCache.containsKey(processName)) {
            val process = processCache.get(processName)

            // The pid must match the cached one, so a request naming a process that has since
            // restarted under a new pid is refused.
            if (process != null && process.pid == pid) {
                val procMan = context.applicationContext.getSystemService(Context.ACTIVITY_SERVICE)
                        as ActivityManager

                // This only ends processes the platform treats as background; a foreground process
                // may survive, which the check below detects.
                procMan.killBackgroundProcesses(processName)

                // Removing the entry before the rebuild means a process absent from the new list
                // ends with no cache entry, as in the else branch.
                processCache.remove(processName)
                // The XML is thrown away; the call runs only to refresh processCache with the
                // processes running now.
                buildProcessListXml(context)

                if (processCache.containsKey(processName)) {
                    val p = processCache.get(processName)

                    // A process that is back with a different pid counts as killed and restarted,
                    // e.g. cached pid 1234 now listed as 1301 returns Success.
                    if (p == null || p.pid != pid) {
                        status = ResultCode.Success.code
                    } else {
                        status = ResultCode.Failed.code
                    }
                } else {
                    status = ResultCode.Success.code
                }
            } else {
                status = ResultCode.Failed.code
            }
        } else {
            status = ResultCode.Failed.code
        }

        return status
    }

    /**
     * Each branch converts the message with toRequest and does nothing when that yields null, so a
     * malformed request gets no reply.
     */
    override suspend fun onMessageReceived(type: Byte, message: BearerMessage) {
        when (type) {
            27.toByte() -> {
                val req = message.toRequest()

                if (req != null) {
                    // The original message, not the converted request, is cast to TextData and
                    // passed on.
                    sendDeviceExtension(rcContext, message as TextData)
                }
            }

            32.toByte() -> {
                val req = message.toRequest()

                if (req != null) {
                    // caption, hint, label and flags of the request are passed unchanged to
                    // launchApp, and its result becomes the response flag.
                    val procId = req as LaunchAppRequest
                    val code = launchApp(
                        rcContext,
                        procId.caption,
                        procId.hint,
                        procId.label,
                        procId.flags
                    )

                    val response = LaunchAppResponse(procId)
                    response.setFlag(code.toByte())

                    rcContext.sendBearerMessage(response)
                }
            }

            34.toByte() -> {
                val req = message.toRequest()

                if (req != null) {
                    // The request text is the process name and its value is the pid that
                    // killProcess compares against the cache.
                    val proc = req as NameRequest
                    val context = rcContext.getContext()

                    val status = killProcess(context, proc.text, proc.value)

                    val response = NameResponse(proc)
                    // The kill result travels in the response header instead of the body.
                    response.header = status

                    rcContext.sendBearerMessage(response)
                }
            }

            35.toByte() -> {
                val req = message.toRequest()

                if (req != null) {
                    val strMessage = req as StringData
                    val targetPackage = strMessage.text
                    // GET_ACTIVITIES is requested in both branches; API 33 needs the flags wrapped
                    // in PackageInfoFlags.
                    val packageInfo = try { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        rcContext.getContext().packageManager.getPackageInfo(targetPackage,
                            PackageManager.PackageInfoFlags.of(
                                PackageManager.GET_ACTIVITIES.toLong())
                        )
                    }
                    else {
                        rcContext.getContext().packageManager.getPackageInfo(targetPackage,
                            PackageManager.GET_ACTIVITIES )
                    } } catch (e: PackageManager.NameNotFoundException) { null }

                    // When the package exists, appStateTracker receives the original request along
                    // with the package uid; this branch itself sends nothing.
                    if (packageInfo != null) {
                        appStateTracker.uninstall(targetPackage, packageInfo.applicationInfo!!.uid, strMessage)
                    } else {
                        // A package that cannot be found is answered at once with the
                        // UninstallResult.Failed code in the header.
                        val intMessage = StringMessageImpl(strMessage)
                        intMessage.header = UninstallResult.Failed.code

                        rcContext.sendBearerMessage(intMessage)
                    }
                }
            }

            39.toByte() -> {
                val req = message.toRequest()

                if (req != null) {
                    val dtReq = req as TimeRequest
                    val dtResp = TimeResponse(dtReq)
                    // The reply carries this device's current clock time at the moment it is
                    // built.
                    dtResp.setDate(Date())
                    rcContext.sendBearerMessage(dtResp)
                }
            }

            62.toByte() -> {
                val req = message.toRequest()

                if (req != null) {
                    val profileRequest = req as ProfileRequest

                    // Profile and stats requests are answered entirely by the shared
                    // MessageHandlers instance; this class only forwards the result.
                    val response = MessageHandlers.instance.profile(rcContext,profileRequest)

                    rcContext.sendBearerMessage(response)
                }
            }

            63.toByte() -> {
                val req = message.toRequest()

                if (req != null) {
                    val statsRequest = req as StatsRequest

                    val response = MessageHandlers.instance.stats(rcContext.getContext(),statsRequest)

                    rcContext.sendBearerMessage(response)
                }
            }

            else -> Logger.logDebug(
                "DeviceExtensionProcessor",
                "onRemoteControlMessageReceived",
                "Unknown message $type"
            )
        }
    }

    /**
     * Adds nothing to the default BearerMessageListener behaviour.
     */
    override fun onRequestDone(message: BearerMessage?) {
        super.onRequestDone(message)
    }

    /**
     * Holds the same seven type bytes that have branches in onMessageReceived, so a new branch
     * needs its byte added here as well.
     */
    companion object {
        // Message types handled by this processor
        val messageTypes: List<Byte> = listOf(27, 32, 34, 35, 39, 63, 62)
    }
}
