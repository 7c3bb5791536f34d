package app.remotecontrol2;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;

import app.bearer.BearerMessage;
import app.toolstate.ToolState;

/**
 * The remote-control tool as its streaming, capability, device and launcher parts reach it.
 */
public interface RemoteControlHost {
    Context getContext();

    void sendBearerMessage(BearerMessage message);

    /** The video encoding the console accepted. */
    void applyEncoding(byte encoding);

    ToolState getToolState();

    void notifyUxRequestAppLaunch(Intent intent, String message, ActivityOptions options);

    void onRemoteControlStateChanged();
}
