/*
 * Turns a remote request naming an app, a settings page or a shortcut into an Android Intent,
 * hands it to the host for launching, and returns a one-byte status. launchApp first matches the
 * name against built-in apps. If none match, launchSettingsPage tries named settings screens or an
 * installed package. Only when that returns 3 does launchShortcut read the comma-separated appName
 * as a shortcut description. Every launching path ends in launchIntent, launchUri or
 * launchPackageOrStore, which set new-task and clear-task flags and pass the intent to
 * notifyLaunch, so rcContext, not this code, starts the activity. Status 1 means the intent was
 * handed over, 2 means the reboot failed, and 3 means nothing matched.
 */
package app.device

import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.ContactsContract
import android.provider.MediaStore
import android.provider.Settings
import app.remotecontrol2.RemoteControlHost
import com.lanrilor.rm.agent.R
import java.util.Locale

/**
 * MissingPermission is suppressed for the whole function, which covers the ACTION_CALL and reboot
 * branches. argument is read only by "dial" and "browser", appName only by the shortcut fallback,
 * and displayId is passed down to notifyLaunch.
 */
@SuppressLint("MissingPermission")
fun launchApp(rcContext: RemoteControlHost, appPath: String, argument: String, appName: String, displayId: Int): UByte {
    val info: Intent
    // Lowercasing with Locale.ENGLISH makes "Camera" and "CAMERA" both match. It also keeps locale
    // case rules, such as the Turkish dotted i, from changing ASCII names.
    when (appPath.lowercase(Locale.ENGLISH)) {
        "addressbook" -> {
            info = Intent(Intent.ACTION_VIEW)
            info.setDataAndType(ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts.CONTENT_TYPE)
            return launchIntent(rcContext, info, displayId)
        }

        "video" -> {
            info = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            return launchIntent(rcContext, info, displayId)
        }

        "play store", "market" -> {
            info = Intent(Intent.ACTION_MAIN)
            info.addCategory(Intent.CATEGORY_LAUNCHER)
            // Targets the store activity directly by its flattened "package/.Class" name, where
            // the leading dot makes the class name relative to the package.
            info.setComponent(ComponentName.unflattenFromString("com.android.vending/.AssetBrowserActivity"))
            return launchIntent(rcContext, info, displayId)
        }

        "calllog" -> {
            info = Intent(Intent.ACTION_VIEW)
            // A directory MIME type with no data URI lets the system choose an app that shows the
            // call list; the "sms" branch uses the same approach.
            info.setType("vnd.android.cursor.dir/calls")
            return launchIntent(rcContext, info, displayId)
        }

        "gallery" -> {
            info = Intent(Intent.ACTION_GET_CONTENT)
            info.setType("image/*")
            return launchIntent(rcContext, info, displayId)
        }

        "camera" -> {
            info = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            return launchIntent(rcContext, info, displayId)
        }

        "sms" -> {
            info = Intent(Intent.ACTION_VIEW)
            info.setType("vnd.android-dir/mms-sms")
            return launchIntent(rcContext, info, displayId)
        }

        "phone" -> {
            // ACTION_DIAL with an empty tel: number opens the dialer without placing a call,
            // unlike "dial" below.
            info = Intent(Intent.ACTION_DIAL, Uri.parse("tel:"))
            return launchIntent(rcContext, info, displayId)
        }

        "dial" -> {
            // ACTION_CALL places the call at once. argument is inserted as given, so 5551234
            // becomes tel:5551234.
            info = Intent(Intent.ACTION_CALL, Uri.parse("tel:$argument"))
            return launchIntent(rcContext, info, displayId)
        }

        "maps" -> {
            val geoUrl = Uri.parse("geo: 0,0")
            return launchUri(rcContext, geoUrl, displayId)
        }

        "voice" -> {
            info = Intent(Intent.ACTION_SEARCH_LONG_PRESS)
            return launchIntent(rcContext, info, displayId)
        }

        "browser" -> {
            val url = Uri.parse(argument)
            if (url != null) {
                val builder = Uri.Builder()
                builder.scheme(url.scheme?.lowercase(Locale.ENGLISH) ?: "https")
                builder.authority(url.authority)
                builder.path(url.path)
                builder.encodedQuery(url.encodedQuery)
                builder.fragment(url.fragment)
                return launchUri(rcContext, builder.build(), displayId)
            } else
                return 3u
        }

        "my at&t" -> {
            // Store fallback is on, so if the package is not installed the user is sent to its
            // store listing instead of getting status 3.
            return launchPackageOrStore(rcContext, "com.att.myWireless", true, displayId)
        }

        "smart home manager" -> {
            return launchPackageOrStore(rcContext, "com.att.shm", true, displayId)
        }

        "reboot-device" -> {
            // When the app holds REBOOT, PowerManager.reboot restarts the device directly, and the
            // null reason asks for a normal reboot. Otherwise the boolean from
            // DeviceAccess.tryReboot is mapped to 1 or 2.
            if (rcContext.context.getPackageManager().checkPermission(android.Manifest.permission.REBOOT, rcContext.context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                // the phone has the permission, so rebooting
                val pm = rcContext.context.getSystemService(Context.POWER_SERVICE) as PowerManager
                pm.reboot(null)
                return 1u
            } else {
                return if (DeviceAccess.tryReboot())
                    1u
                else
                    2u
            }
        }

        else -> {
            // fall back to shortcut handling when no settings page or app matches
            val settingsResult = launchSettingsPage(rcContext, appPath, displayId)
            // launchSettingsPage returns only 1 or 3. Only a 3 falls through to shortcut handling;
            // a 1 is returned unchanged.
            return if (settingsResult == 3.toUByte())
                launchShortcut(rcContext, appPath, appName, displayId)
            else
                settingsResult
        }
    }
}

/**
 * appId decides how the comma-separated shortcut text is read. 1a reads a package name with no
 * store fallback, 2a reads package,class, 2b reads action,MIME type, 2c reads action,data URI, 3a
 * reads package,class through setClassName, and 3b reads action,category,flattened component. Any
 * other id returns 3.
 */
private fun launchShortcut(rcContext: RemoteControlHost, appId: String, shortcut: String, displayId: Int): UByte {
    val intent: Intent
    when (appId.lowercase(Locale.ENGLISH)) {
        "shortcuts-1a" -> return launchPackageOrStore(rcContext, shortcut, false, displayId)
        "shortcuts-2a" -> {
            // A limit of 0 keeps every field, so "com.example,com.example.Main" splits into two
            // parts. Fields are not trimmed, so a space after a comma stays in the name, and the
            // text must hold as many fields as the branch reads.
            val value = Regex(",").split(shortcut, 0)
            intent = Intent()
            intent.component = ComponentName(value[0], value[1])
            return launchIntent(rcContext, intent, displayId)
        }

        "shortcuts-2b" -> {
            val value = Regex(",").split(shortcut, 0)
            intent = Intent()
            intent.setAction(value[0])
            intent.setType(value[1])
            return launchIntent(rcContext, intent, displayId)
        }

        "shortcuts-2c" -> {
            val value = Regex(",").split(shortcut, 0)
            intent = Intent()
            intent.setAction(value[0])
            intent.setData(Uri.parse(value[1]))
            return launchIntent(rcContext, intent, displayId)
        }

        "shortcuts-3a" -> {
            val value = Regex(",").split(shortcut, 0)
            intent = Intent()
            intent.setClassName(value[0], value[1])
            return launchIntent(rcContext, intent, displayId)
        }

        "shortcuts-3b" -> {
            val value = Regex(",").split(shortcut, 0)
            intent = Intent()
            intent.setAction(value[0])
            intent.addCategory(value[1])
            // A third field with no '/' makes unflattenFromString return null, which leaves the
            // intent with no explicit component.
            intent.setComponent(ComponentName.unflattenFromString(value[2]))
            return launchIntent(rcContext, intent, displayId)
        }

        else -> return 3u
    }
}

/**
 * Maps a lowercased settings name to a screen, using public Settings actions where they exist and
 * explicit component names in the stock settings and phone packages otherwise. Any other appId is
 * treated as a package name and launched if the package manager returns a launch intent for it; if
 * not, 3 is returned.
 */
private fun launchSettingsPage(rcContext: RemoteControlHost, appId: String, displayId: Int): UByte {
    val info: Intent
    when (appId.lowercase(Locale.ENGLISH)) {
        "system updates" -> {
            info = Intent()
            // The escaped dollar keeps the nested class name, such as
            // Settings$DeviceInfoSettingsActivity, literal instead of being read as a string
            // template.
            info.setClassName("com.android.settings", "com.android.settings.Settings\$DeviceInfoSettingsActivity")
            return launchIntent(rcContext, info, displayId)
        }

        "about phone" -> {
            info = Intent(Settings.ACTION_DEVICE_INFO_SETTINGS)
            return launchIntent(rcContext, info, displayId)
        }

        "accounts and sync" -> {
            info = Intent(Settings.ACTION_SYNC_SETTINGS)
            return launchIntent(rcContext, info, displayId)
        }

        "add account" -> {
            info = Intent(Settings.ACTION_ADD_ACCOUNT)
            return launchIntent(rcContext, info, displayId)
        }

        "apn" -> {
            info = Intent(Settings.ACTION_APN_SETTINGS)
            return launchIntent(rcContext, info, displayId)
        }

        "application" -> {
            info = Intent(Settings.ACTION_APPLICATION_SETTINGS)
            return launchIntent(rcContext, info, displayId)
        }

        "battery" -> {
            info = Intent()
            info.setClassName("com.android.settings", "com.android.settings.Settings\$PowerUsageSummaryActivity")
            return launchIntent(rcContext, info, displayId)
        }

        "bluetooth" -> {
            info = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
            return launchIntent(rcContext, info, displayId)
        }

        "call settings" -> {
            info = Intent()
            info.setClassName("com.android.phone", "com.android.phone.CallFeaturesSetting")
            return launchIntent(rcContext, info, displayId)
        }

        "display" -> {
            info = Intent(Settings.ACTION_DISPLAY_SETTINGS)
            return launchIntent(rcContext, info, displayId)
        }

        "locale" -> {
            info = Intent(Settings.ACTION_LOCALE_SETTINGS)
            return launchIntent(rcContext, info, displayId)
        }

        "manage apps" -> {
            info = Intent()
            info.setClassName("com.android.settings", "com.android.settings.Settings\$ManageApplicationsActivity")
            return launchIntent(rcContext, info, displayId)
        }

        "privacy" -> {
            info = Intent(Settings.ACTION_PRIVACY_SETTINGS)
            return launchIntent(rcContext, info, displayId)
        }

        "location and security" -> {
            info = Intent(Settings.ACTION_SECURITY_SETTINGS)
            return launchIntent(rcContext, info, displayId)
        }

        "settings" -> {
            info = Intent(Settings.ACTION_SETTINGS)
            return launchIntent(rcContext, info, displayId)
        }

        "sound" -> {
            info = Intent(Settings.ACTION_SOUND_SETTINGS)
            return launchIntent(rcContext, info, displayId)
        }

        "storage" -> {
            info = Intent()
            info.setClassName("com.android.settings", "com.android.settings.Settings\$StorageSettingsActivity")
            return launchIntent(rcContext, info, displayId)
        }

        "wifi" -> {
            info = Intent(Settings.ACTION_WIFI_SETTINGS)
            return launchIntent(rcContext, info, displayId)
        }

        "wireless and networks" -> {
            info = Intent(Settings.ACTION_WIRELESS_SETTINGS)
            return launchIntent(rcContext, info, displayId)
        }

        else -> {
            // Here appId is tried as a package name, for example "com.example.app". The flag set
            // on the next line is replaced by launchIntent's own flags.
            val searchIntent = rcContext.context.getPackageManager().getLaunchIntentForPackage(appId)
            return if (searchIntent != null) {
                searchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                launchIntent(rcContext, searchIntent, displayId)
            } else
                3u
        }
    }
}

/**
 * Views the URI in whichever app handles it, using the same flags as launchIntent. It always
 * returns 1 because starting the activity is left to the host.
 */
private fun launchUri(rcContext: RemoteControlHost, uri: Uri, displayId: Int): UByte {
    val intent = Intent(Intent.ACTION_VIEW, uri)
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    notifyLaunch(displayId, rcContext, intent)
    return 1u
}

private fun launchIntent(rcContext: RemoteControlHost, info: Intent?, displayId: Int): UByte {
    // The copy leaves the caller's Intent untouched. Assigning flags then replaces any flags the
    // source carried, such as those set on a package launch intent.
    val intent = Intent(info) // create a new instance
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    notifyLaunch(displayId, rcContext, intent)
    return 1u
}

/**
 * Returns 1 once the package's launch intent is handed to notifyLaunch, or, when playStore is
 * true, once the Play Store web details page for packageName is. Returns 3 only when the package
 * has no launch intent and playStore is false.
 */
private fun launchPackageOrStore(rcContext: RemoteControlHost, packageName: String, playStore: Boolean, displayId: Int): UByte {
    var intent = rcContext.context.getPackageManager().getLaunchIntentForPackage(packageName)
    intent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    // The let block returns from the function, so the run block runs only when no launch intent
    // was found.
    intent?.let {
        notifyLaunch(displayId, rcContext, it)
        return 1u
    } ?: run {
        if (playStore) {
            // packageName goes into the query as given, for example id=com.example.app.
            intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
            intent?.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent?.let {
                notifyLaunch(displayId, rcContext, it)
            }
            return 1u
        }
    }
    return 3u
}

private fun notifyLaunch(displayId: Int, rcContext: RemoteControlHost, intent: Intent) {
    // A display is requested only from Android O, where setLaunchDisplayId exists, and only for a
    // displayId of 0 or more. A negative id such as -1 leaves the options null, so the system
    // picks the display.
    val activityOptions  = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && displayId >= 0)
        ActivityOptions.makeBasic().setLaunchDisplayId(displayId)
    else null

    // The localized tag string travels with the intent to rcContext.notifyUxRequestAppLaunch,
    // which does the actual launch.
    val tag = rcContext.context.getString(R.string.tag_launching)
    rcContext.notifyUxRequestAppLaunch(intent, tag, activityOptions)
}
