package accesscontrol

import android.content.Context
import app.remotecontrol2.RemoteControlHost
import com.lannotia.views.v2.PinAuthActivity
import org.xmlpull.v1.XmlPullParser
import java.util.concurrent.ConcurrentHashMap

/**
 * The streaming block policy of the remote-control tool, read from the console's `<policy-block>`:
 *
 * `<policy-block module-id="0x8001" runtime-behavior="DENY">`
 * `<rule package="com.example.bank" action="BLACK_LIST"/>`
 * `<rule package="com.example.bank" activity="com.example.bank.Help" action="WHITE_LIST" enabled="true"/>`
 *
 * A rule without an activity is the app's rule; one with an activity is that screen's rule and
 * comes before the app's. Actions are ActionType names, the runtime behaviour an AccessAction name
 * (ALLOW when not given); a rule with enabled="false" is not applied.
 */
class AccessControlPolicy(rcContext: RemoteControlHost) {

    companion object {
        private const val RUNTIME_BEHAVIOR = "runtime-behavior"
        private const val RULE = "rule"
        private const val PACKAGE = "package"
        private const val ACTIVITY = "activity"
        private const val ACTION = "action"
        private const val ENABLED = "enabled"

        /** This app's own screens that are kept out of the stream. */
        fun lockActivityNames(): List<String> = listOf(PinAuthActivity::class.java.name)
    }

    /** App rules by package name. */
    private val packageRules = ConcurrentHashMap<String, AccessRule>()
    /** Screen rules by flattened component name (package/activity), as accessibility keys them. */
    private val appRules = ConcurrentHashMap<String, AccessRule>()
    @Volatile
    private var runtimeBehavior = AccessAction.ALLOW

    fun packageRules(): Map<String, AccessRule> = packageRules

    fun appRules(): Map<String, AccessRule> = appRules

    fun runtimeBehavior(): AccessAction = runtimeBehavior

    fun reset() {
        packageRules.clear()
        appRules.clear()
        runtimeBehavior = AccessAction.ALLOW
    }

    /** Reads the rules of the policy-block the parser stands on, up to its end tag. */
    fun parse(context: Context, parser: XmlPullParser) {
        parser.getAttributeValue(null, RUNTIME_BEHAVIOR)?.let { runtimeBehavior = AccessAction.valueOf(it) }
        val depth = parser.depth
        while (parser.next() != XmlPullParser.END_DOCUMENT && !(parser.eventType == XmlPullParser.END_TAG && parser.depth == depth)) {
            if (parser.eventType != XmlPullParser.START_TAG || parser.name != RULE) continue
            val rule = AccessRule().apply {
                packageName = parser.getAttributeValue(null, PACKAGE)
                action = ActionType.valueOf(parser.getAttributeValue(null, ACTION))
                isEnabled = parser.getAttributeValue(null, ENABLED) != "false"
            }
            val activity = parser.getAttributeValue(null, ACTIVITY)
            if (activity == null) packageRules[rule.packageName] = rule else appRules["${rule.packageName}/$activity"] = rule
        }
    }

    /** The rule for the screen (or, with an empty activityName, the app): its own rule, else its app's, else none. */
    fun dataFor(packageName: String, activityName: String): AccessControlData {
        val view = appRules["$packageName/$activityName"]?.takeIf { activityName.isNotEmpty() && it.isEnabled }
        val rule = view ?: packageRules[packageName]?.takeIf { it.isEnabled }
        return AccessControlData().apply {
            action = rule?.action ?: ActionType.ACTION_NONE
            this.packageName = packageName
            appName = packageName
            viewName = activityName
            actionForView = view != null
        }
    }
}
