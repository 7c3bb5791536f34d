/*
 * Maps a short module id to text in three ways: a class name, a fixed English display name, or a
 * name read from a Context string resource. Ids that none of a method's cases match get a
 * fallback.
 */
package app.errors;

import android.content.Context;

public final class ModuleNames {
    public static String getClassName(short moduleId) {
        if (moduleId == 16384) {
            return "SvrConnectionProctorSvr";
        }
        if (moduleId == -32768) {
            return "DevApListener";
        }
        if (moduleId == -32767) {
            return "DevRemoteControl";
        }
        if (moduleId == -32762) {
            return "DevFileManager";
        }
        if (moduleId == -32761) {
            return "DevDiagnostics";
        }
        // Unmatched ids give a single space, not null or an empty string.
        return moduleId != -32512 ? " " : "DevApplicationStub";
    }

    public static String getDisplayName(short moduleId) {
        if (moduleId == -32767) {
            return "Remote Control";
        }
        if (moduleId != -32762) {
            // Unmatched ids give "Unknown Module " plus the id widened to int, e.g. id -5 gives
            // "Unknown Module -5".
            return moduleId != -32761 ? moduleId != -32758 ? "Unknown Module " + (int) moduleId : "Remote Shell" : "Command Line";
        }
        return "File Manager";
    }

    public static String getModuleName(Context context, short moduleId) {
        // Two ids share the same string resource here, and unmatched ids get the same "Unknown
        // Module" text as getDisplayName.
        return moduleId == -32767 ? context.getString(2132017404) : moduleId == -32762 ? context.getString(2132017319) : (moduleId == -32761 || moduleId == -32758) ? context.getString(2132017378) : "Unknown Module " + (int) moduleId;
    }
}
