/*
 * Collects device details into numbered categories and renders them as device-info XML, and also
 * fills the typed capability and information objects used in enrollment. The static categories
 * map, keyed by category id, persists between calls. buildDeviceInfoXml first runs
 * addDynamicCategories, which rebuilds category 1000 and adds or overwrites entries in categories
 * 1400 and 100; only then does it serialize every category. Supported tools come from ToolRegistry
 * and become feature flags through computeFeatureFlags, which the XML path and getCapabilities
 * share.
 */
package app.agent3;

import android.content.Context;
import android.graphics.Point;
import android.os.BaseBundle;
import android.os.Build;

import app.logging.Logger;
import app.net.AppUtil;
import app.net.StringUtils;

import auth.AuthSettings;

import com.lannotia.enrollment.devinfo.Device$Capabilities;
import com.lannotia.enrollment.devinfo.Device$Information;
import com.lannotia.events.FcmReceiver;

import app.control.ControlFlags;

import app.display.Screen;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import util.locale.LocaleUtils;

import tools.ToolRegistry;

/**
 * Gathers device information from different sources and builds the device information XML
 * sent during enrollment.
 */

public class DeviceInfoBuilder {
    /**
     * Static and never cleared, so entries in categories 100 and 1400 carry over from earlier
     * builds unless overwritten; the map's iteration order sets the order of categories in the
     * XML.
     */
    private static ConcurrentHashMap<Integer, InfoCategory> categories = new ConcurrentHashMap<>();

    private static void addBaseCategory() {
        InfoCategory base = new InfoCategory();
        // Only this path sets categoryId; other categories keep 0 and are identified by their map
        // key instead.
        base.categoryId = 1000;
        base.infos.put(1004 ,StringUtils.format(Build.MANUFACTURER));
        base.infos.put(1008, "Android");
        base.infos.put(1001, StringUtils.format(Build.MODEL));
        base.infos.put(1005, StringUtils.format(Build.VERSION.RELEASE));
        base.infos.put(1007, StringUtils.format(AppUtil.getFirmwareVersion()));
        // put replaces any earlier category 1000, so each build starts it fresh before
        // addDynamicCategories adds to it.
        categories.put(base.categoryId, base);
    }

    private static void addCapabilitiesCategory(Context context)
    {
        Set<Short> capsList = ToolRegistry.Companion.getSupportedTools();
        int[] caps = new int[capsList.size()];
        String capsInStr = "";
        int count = 0;

        for (short cap: capsList) {
            if (!capsInStr.isEmpty()) {
                capsInStr += ",";
            }

            // Tool ids above 32767 are held as negative shorts; masking restores the unsigned
            // value, e.g. (short) -32767 gives 32769, so tools 1 and 32769 give capsInStr
            // "1,32769".
            caps[count++] = cap & 0xFFFF;
            capsInStr += String.valueOf(cap & 0xFFFF);
        }

        // With no tools the string stays empty and category 100 is not touched, keeping whatever
        // an earlier call stored.
        if (StringUtils.hasText(capsInStr))
        {
            // 100: capabilities category; 101: tools, 102: auth mode, 103: feature flags
            categories.putIfAbsent(100, new InfoCategory());
            InfoCategory base = categories.get(100);
            base.infos.put(101, capsInStr);
            base.infos.put(102, AuthSettings.getInstance(context).getAuthMode());
            base.infos.put(103, String.valueOf(computeFeatureFlags(caps)));
            categories.put(100, base);
        }
    }

    public static String buildDeviceInfoXml(Context context, String serial)
    {
        String devInfoXmlFmt = "<%s version=\"1.0\" xmlns=\"http://vendor.example/XMLSchema/device/DeviceInfo10\">";
        String devInfoBlockFmt = "<device-info-block type=\"0\">%s</device-info-block>";

        String categoryXmlFmt = "<category id=\"%d\">%s</category>";
        String infoXmlFmt = "<info id=\"%d\">%s</info>";
        String categoryXmlNodes = "";

        addDynamicCategories(context, serial);

        // Each category becomes a category element with one info element per entry, all inside one
        // device-info-block within the device-info root; values are inserted as given.
        for (Map.Entry<Integer, InfoCategory> category : categories.entrySet())
        {
            InfoCategory cat = category.getValue();
            if (null != cat)
            {
                String xmlNodes = "";
                for (Map.Entry<Integer, String> info : cat.infos.entrySet())
                {
                    String infoCur = String.format(infoXmlFmt,
                            info.getKey(), info.getValue());
                    xmlNodes+=infoCur;
                }
                String catCur = String.format(categoryXmlFmt, category.getKey(), xmlNodes);
                categoryXmlNodes += catCur;
            }
        }

        String devInfoBlock = String.format(devInfoBlockFmt, categoryXmlNodes);
        String devInfo = String.format(devInfoXmlFmt, "device-info");
        devInfo += devInfoBlock;
        devInfo += String.format("</%s>", "device-info");
        // Number formatting in an Arabic locale produces Arabic-Indic digits
        if (LocaleUtils.getLanguageCountry().contains("ar-")) {
            devInfo = replaceArabicDigits(devInfo);
        }
        Logger.logDebug("Enrollment Dev Info:", devInfo);
        return devInfo;
   }

    /**
     * Each recognised tool id ORs in a fixed set of ControlFlags masks; other ids add nothing and
     * repeats are harmless. For tools {32769, 32775} the result is the WB, AS, RC, XRC and RV
     * masks plus RS.
     */
    private static int computeFeatureFlags(int[] tools) {
        int flags = 0;
        for(int tool : tools) {
            if(tool == 32774) {
                flags |= ControlFlags.FM.getMask();
            }

            if(tool == 32769) {
                flags |= ControlFlags.WB.getMask() |
                        ControlFlags.AS.getMask() |
                        ControlFlags.RC.getMask() |
                        ControlFlags.XRC.getMask() |
                        ControlFlags.RV.getMask();
            }

            if(tool == 32775) {
                flags |= ControlFlags.RS.getMask();
            }
        }
        return flags;
    }

    public static Device$Capabilities getCapabilities(Context context)
    {
        Device$Capabilities callCaps = new Device$Capabilities();
        Set<Short> capsList = ToolRegistry.Companion.getSupportedTools();
        int count = 0;

        callCaps.supportedTools.tools = new int[capsList.size()];
        for (short cap: capsList)
        {
            // Same unsigned masking as addCapabilitiesCategory, so both paths yield the same tool
            // ids and feature flags.
            callCaps.supportedTools.tools[count++] = cap & 0xFFFF;
        }
        callCaps.features = computeFeatureFlags(callCaps.supportedTools.tools);

        // Handling for Reachability info
        String registeredForPushNotificationToken = FcmReceiver.Companion.getSavedToken(context);
        int reachabilityId = context.getResources().getInteger(2131427340);
        BaseBundle pushInfo = AppUtil.getInstance(context).getReachabilityBundle(reachabilityId, registeredForPushNotificationToken);
        // The reachability text is copied only when the bundle has both keys; otherwise
        // supportedReachability keeps its default.
        if(pushInfo.containsKey("reachability") && pushInfo.containsKey("reachabilityInfo"))
            callCaps.supportedReachability = pushInfo.getString("reachabilityInfo");

        // Exactly one auth mode is reported: the id from AuthSettings.
        callCaps.supportedAuthModes.authModes = new int[] { AuthSettings.getAuthModeId(context) };

        return callCaps;
    }

    public static Device$Information getInformation(Context context)
    {
        Device$Information callInfo = new Device$Information();
        callInfo.appVersion = AppUtil.getInstance(context).getVersionName();
        callInfo.os = "Android";
        callInfo.manufacturer = Build.MANUFACTURER;
        callInfo.model = Build.MODEL;
        callInfo.oSVersion = Build.VERSION.RELEASE;
        // Holds the API level as text, e.g. 33 becomes "33", whereas the XML path uses
        // AppUtil.getFirmwareVersion.
        callInfo.firmwareVersion = "" + Build.VERSION.SDK_INT;
        callInfo.currentOperatingMode = 0;
        return callInfo;
    }

    private static void addDynamicCategories(Context context, String serial) {
        // Must run first because it replaces category 1000; entries added before it would be lost.
        addBaseCategory();
        categories.putIfAbsent(1000, new InfoCategory());
        InfoCategory category = categories.get(1000);
        category.infos.put(1017, StringUtils.format(serial));
        category.infos.put(1021, StringUtils.format("Not Available"));
        category.infos.put(1023, StringUtils.format("Not Available"));
        category.infos.put(1025, StringUtils.format(Locale.getDefault().getLanguage()));

        Point size = Screen.Companion.getScreenSize(context, 0);
        // Stored as width x height, e.g. 1080 and 2400 give "1080x2400".
        category.infos.put(1002, StringUtils.format(size.x + "x" + size.y));
        category.infos.put(1028, StringUtils.format(AppUtil.getInstance(context).getVersionName()));
        
        String pushToken = FcmReceiver.Companion.getFcmToken(context);
        int reachabilityId = context.getResources().getInteger(2131427340);
        BaseBundle pushInfo = AppUtil.getInstance(context).getReachabilityBundle(reachabilityId, pushToken);
        // The numeric reachability and its text are written together, and only when both keys are
        // present.
        if(pushInfo.containsKey("reachability") && pushInfo.containsKey("reachabilityInfo")) {
            category.infos.put(1047, String.valueOf(pushInfo.getInt("reachability")));
            category.infos.put(1048, pushInfo.getString("reachabilityInfo"));
        }

        String partNumber = AppUtil.getInstance(context).getSystemProperty("ro.config.device.partnumber");
        // Each system property is recorded only when it differs, ignoring case, from "Not
        // Available".
        if(!partNumber.equalsIgnoreCase("Not Available")){
            category.infos.put(1052, StringUtils.format(partNumber));
        }

        String formFactor = AppUtil.getInstance(context).getSystemProperty("ro.config.device.formfactor");
        if(!formFactor.equalsIgnoreCase("Not Available")){
            category.infos.put(1053, StringUtils.format(formFactor));
        }

        String keyboard = AppUtil.getInstance(context).getSystemProperty("ro.config.device.keyboard");
        if(!keyboard.equalsIgnoreCase("Not Available")){
            category.infos.put(1054, StringUtils.format(keyboard));
        }

        String hardwareModel = AppUtil.getInstance(context).getSystemProperty("ro.hardware.model");
        if(!hardwareModel.equalsIgnoreCase("Not Available")){
            category.infos.put(1055, StringUtils.format(hardwareModel));
        }

        categories.put(1000, category);
        categories.putIfAbsent(1400, new InfoCategory());
        InfoCategory ownerCategory = categories.get(1400);
        ownerCategory.infos.put(1411, StringUtils.format("Not Available"));
        categories.put(1400, ownerCategory);

        // Runs last, so category 100 reflects the current tool list.
        addCapabilitiesCategory(context);
    }

    public static class InfoCategory {
        int categoryId;
        public ConcurrentHashMap<Integer, String> infos = new ConcurrentHashMap<>();

        @Override
        public String toString()
        {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<Integer,String> infos: this.infos.entrySet()) {
                // Renders each entry as key:value followed by a semicolon, e.g. {1001: "X"} gives
                // "1001:X;".
                builder.append(infos.getKey() + ":" + infos.getValue() + ";");
            }
            return builder.toString();
        }
    }

    private static String replaceArabicDigits(String value) {
        // Null passes through unchanged; otherwise each Arabic-Indic digit becomes its ASCII
        // digit, and since each pattern is one literal character, replaceAll acts as a plain
        // replacement.
        if(value != null) {
            value = value.replaceAll("٢", "2");
            value = value.replaceAll("١", "1");
            value = value.replaceAll("٣", "3");
            value = value.replaceAll("٤", "4");
            value = value.replaceAll("٥", "5");
            value = value.replaceAll("٦", "6");
            value = value.replaceAll("٧", "7");
            value = value.replaceAll("٨", "8");
            value = value.replaceAll("٩", "9");
            value = value.replaceAll("٠", "0");
        }

        return value;
    }
}
