/*
 * Relays toast text through an app-internal "lannotia.toast" broadcast. broadcastToast packs the
 * message, a location value and a duration ordinal into extras, and onReceive reads them back and
 * picks the short or long show path. Both show paths place the toast at the bottom with a y offset
 * of 100. Both show it only when ToastPolicy allows.
 */
package com.lannotia.core.interfaces;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import app.logging.Logger;
import p1.ToastPolicy;

/**
 * Shows toasts received as "lannotia.toast" broadcasts. broadcastToast sends them to this app's
 * package only, and onReceive turns the extras back into a toast.
 */
public class Toast extends BroadcastReceiver {

    /**
     * Location travels as an ordinal: TOP is 0 and BOTTOM is 1.
     */
    public enum ToastLocation {
        TOP,
        BOTTOM
    }

    /**
     * LONG is ordinal 0 and SHORT is 1, so a missing "duration" extra (default 0) takes the long
     * path.
     */
    public enum ToastDuration {
        LONG,
        SHORT
    }

    private static void showLongToast(Context context, String message, int location) {
        android.widget.Toast toast = android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        // The toast shows when the app is in the foreground or the display mode is anything other
        // than 2, and then only if ToastPolicy does not report suppression.
        if (ToastPolicy.isForeground(context) || ToastPolicy.getDisplayMode(context) != 2) {
            if (!ToastPolicy.isSuppressed(context)) {
                toast.show();
            }
        }
    }

    private static void showShortToast(Context context, String message, int location) {
        android.widget.Toast toast = android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        if (ToastPolicy.isForeground(context) || ToastPolicy.getDisplayMode(context) != 2) {
            if (!ToastPolicy.isSuppressed(context)) {
                toast.show();
            }
        }
    }

    public static void showBottomToast(final Context context, final String message) {
        broadcastToast(context, message, Toast.ToastLocation.BOTTOM.ordinal());
    }

    /**
     * The location is forwarded as given, and the duration is always LONG. showBottomToast passes
     * 1, and ScreenShareConsent passes Gravity.BOTTOM; the receiver treats both as bottom.
     */
    public static void broadcastToast(final Context context, String message, int location) {
        Intent toastIntent = new Intent("lannotia.toast");
        toastIntent.setPackage(context.getPackageName());
        toastIntent.putExtra("toast", message);
        toastIntent.putExtra("location", location);
        toastIntent.putExtra("duration", ToastDuration.LONG.ordinal());
        context.sendBroadcast(toastIntent);
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        // Intents without this exact action are ignored.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("lannotia.toast")) {
            String toastMessage = null;
            int toastLocation = 0;
            int toastDuration = 0;

            // Each extra is read on its own, so a bad value only logs and leaves that field at its
            // default.
            if(intent.hasExtra("toast")){
                try {
                    toastMessage = intent.getExtras().getString("toast");
                } catch (Exception ex) {
                    Logger.logError(ex);
                }
            }
            if(intent.hasExtra("location")){
                try {
                    toastLocation = intent.getExtras().getInt("location");
                } catch (Exception ex) {
                    Logger.logError(ex);
                }
            }
            if(intent.hasExtra("duration")){
                try {
                    toastDuration = intent.getExtras().getInt("duration");
                } catch (Exception ex) {
                    Logger.logError(ex);
                }
            }
            // Without a message, nothing is shown.
            if(toastMessage != null){
                // Only 0 (the TOP ordinal) maps to Gravity.TOP. Any other value, such as 1 or
                // Gravity.BOTTOM, maps to Gravity.BOTTOM. A duration of 1 takes the short path,
                // and any other value takes the long path.
                int location = toastLocation == Toast.ToastLocation.TOP.ordinal() ? Gravity.TOP : Gravity.BOTTOM;
                if(toastDuration == ToastDuration.SHORT.ordinal()){
                    showShortToast(context,toastMessage, location);
                }else{
                    showLongToast(context,toastMessage, location);
                }
            }

        }
    }
}
