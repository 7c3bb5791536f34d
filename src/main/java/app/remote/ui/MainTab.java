/*
 * Lists the main screen's tabs and maps a tab position to its icon drawable. getIcon finds the tab
 * whose ordinal equals the position, turns that tab into a case number through a lookup table, and
 * picks an icon resource per case. Positions that match no tab get a default icon.
 */
package app.remote.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.Iterator;

public enum MainTab {
    HOME,
    REMOTE_CONTROL,
    LOGS,
    CHAT,
    PARTICIPANTS;

    /**
     * Cached list of all constants in declaration order, so each constant's ordinal equals its
     * index here.
     */
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion(null);

    public static  EnumEntries<MainTab> getEntries() {
        return entries;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Example: position 4 matches PARTICIPANTS, the table gives case 3, so icon 2131230967 is
         * loaded; position 5 or -1 matches nothing and gets 2131230998.
         */
        public final Drawable getIcon(final Context context, final int position) {
            Intrinsics.checkNotNullParameter(context, "context");
            Iterable tabs = getEntries();
            MainTab tabEntry = null;
            Iterator iterator = tabs.iterator();

            while (iterator.hasNext()) {
                Object pickedTab = iterator.next();
                MainTab pickedTabEntry = (MainTab) pickedTab;
                // Linear scan with early exit; ordinals run from 0 to 4, so only those positions
                // find a tab.
                if (pickedTabEntry.ordinal() == position) {
                    tabEntry = pickedTabEntry;
                    break;
                }
            }

            MainTab foundTab = tabEntry;
            int iconRes;
            if (foundTab == null) {
                iconRes = 2131230998;
            } else {

                // Case numbers follow the table below, not declaration order: LOGS has ordinal 2
                // but case 5.
                switch (WhenMappings.$EnumSwitchMapping$0[foundTab.ordinal()]) {
                    case 1:
                        iconRes = 2131230944;
                        break;

                    case 2:
                        iconRes = 2131230936;
                        break;

                    case 3:
                        iconRes = 2131230967;
                        break;

                    case 4:
                        iconRes = 2131230923;
                        break;

                    case 5:
                        iconRes = 2131230947;
                        break;

                    // Reached only for a constant whose table slot stayed 0.
                    default:
                        iconRes = 2131230998;
                }

            }

            return AppCompatResources.getDrawable(context, iconRes);
        }

        public Companion(final DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public static final class WhenMappings {
            public static final int[] $EnumSwitchMapping$0;

            static {
                // Slots start at 0, and each assignment is wrapped so that a constant which cannot
                // be resolved leaves its slot at 0 and falls to the default icon.
                int[] mapping = new int[MainTab.values().length];
                try {
                    mapping[MainTab.HOME.ordinal()] = 1;
                } catch (NoSuchFieldError e) {}
                try {
                    mapping[MainTab.REMOTE_CONTROL.ordinal()] = 2;
                } catch (NoSuchFieldError e) {}
                try {
                    mapping[MainTab.PARTICIPANTS.ordinal()] = 3;
                } catch (NoSuchFieldError e) {}
                try {
                    mapping[MainTab.CHAT.ordinal()] = 4;
                } catch (NoSuchFieldError e) {}
                try {
                    mapping[MainTab.LOGS.ordinal()] = 5;
                } catch (NoSuchFieldError e) {}
                $EnumSwitchMapping$0 = mapping;
            }
        }
    }
}
