/*
 * Implements a result contract that asks for several runtime permissions at once and returns each
 * permission name mapped to whether it was granted. createIntent builds the request Intent with
 * the permission names as an extra. createSynchronousResult lets a caller skip launching when the
 * answer is already known. parseResult pairs the returned names with their grant codes.
 */
package contract;

import kotlin.Pair;
import kotlin.TuplesKt;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;

import androidx.core.content.ContextCompat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RequestMultiplePermissions extends ResultContract<String[], Map<String, Boolean>> {
    public static final RequestPermissionsCompanion companion = new RequestPermissionsCompanion(null);

    /**
     * Holds the Intent builder; the static companion field is its only instance created in this
     * file.
     */
    public static final class RequestPermissionsCompanion {
        private RequestPermissionsCompanion() {
        }

        public final Intent createRequestIntent(String[] input) {
            Intrinsics.checkNotNullParameter(input, "input");
            // The Intent uses the standard permission-request action, and the names travel under
            // the same extra key that parseResult later reads back.
            Intent putExtra = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
            Intrinsics.checkNotNullExpressionValue(putExtra, "Intent(ACTION_REQUEST_PE…EXTRA_PERMISSIONS, input)");
            return putExtra;
        }

        /**
         * Public constructor taking a marker that is ignored; the companion field passes null
         * here, which just delegates to the private constructor.
         */
        public RequestPermissionsCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public Intent createIntent(Context context, String[] input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        // The context is checked but not used, because the request Intent depends only on the
        // permission names.
        return companion.createRequestIntent(input);
    }

    @Override
    public ResultContract.SyncResult<Map<String, Boolean>> createSynchronousResult(Context context, String[] input) {
        SyncResult<Map<String, Boolean>> syncResult;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        // An empty request finishes at once with an empty map, so nothing is launched.
        if (input.length == 0) {
            return new SyncResult<>(MapsKt.emptyMap());
        }
        int length = input.length;
        int index = 0;
        // Only when every permission is already granted is a result available without launching
        while (true) {
            // The index passed the end without finding a denied permission, so the answer is
            // known: every requested name maps to true.
            if (index >= length) {
                int length2 = input.length;
                // Capacity comes from mapCapacity for the input size, raised to at least 16 so
                // small requests get a normal-sized table.
                int coerceAtLeast = RangesKt.coerceAtLeast(MapsKt.mapCapacity(length2), 16);
                LinkedHashMap linkedHashMap = new LinkedHashMap(coerceAtLeast);
                // Duplicate names collapse into one entry, and the LinkedHashMap keeps the order
                // in which names were first requested.
                for (String str : input) {
                    Pair pair = TuplesKt.to(str, Boolean.TRUE);
                    linkedHashMap.put(pair.getFirst(), pair.getSecond());
                }
                syncResult = new SyncResult<>(linkedHashMap);
                break;
            } else if (ContextCompat.checkSelfPermission(context, input[index]) != PackageManager.PERMISSION_GRANTED) {
                syncResult = null;
                break;
            } else {
                index++;
            }
        }
        return syncResult;
    }

    @Override
    public Map<String, Boolean> parseResult(int resultCode, Intent intent) {
        // Only RESULT_OK carries grant data; cancellation or any other code yields
        // an empty map.
        if (resultCode != Activity.RESULT_OK) {
            return MapsKt.emptyMap();
        }
        // A RESULT_OK with no Intent also has nothing to parse.
        if (intent == null) {
            return MapsKt.emptyMap();
        }
        String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        // Either extra being absent gives an empty map instead of a partial answer.
        if (intArrayExtra == null || stringArrayExtra == null) {
            return MapsKt.emptyMap();
        }
        // Each grant code becomes a boolean; only PERMISSION_GRANTED counts as true.
        ArrayList arrayList = new ArrayList(intArrayExtra.length);
        for (int grantResult : intArrayExtra) {
            arrayList.add(grantResult == PackageManager.PERMISSION_GRANTED);
        }
        // zip stops at the shorter list, and toMap keeps the last value for a repeated name; for
        // example ["CAMERA","RECORD_AUDIO"] with codes [GRANTED, DENIED] gives {CAMERA=true,
        // RECORD_AUDIO=false}.
        return MapsKt.toMap(CollectionsKt.zip(ArraysKt.toList(stringArrayExtra), arrayList));
    }
}
