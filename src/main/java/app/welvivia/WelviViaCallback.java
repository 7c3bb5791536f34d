package app.welvivia;

import android.app.ActivityOptions;
import android.content.Intent;

import app.audit.store.ChatMessageData;
import app.remotecontrol.RemoteControlTool;
import app.toolstate.ToolState;

/**
 * What the session hub (WelviVia) reports to its owner (SessionManager).
 */
public interface WelviViaCallback {
    void notifyUxRequest(short arg, Intent intent, String message, ActivityOptions options, boolean alert);

    void onChatMessage(ChatMessageData chatMessage);

    /** A tool was created or changed. */
    void onToolStateChanged(RemoteControlTool toolDataModel);

    /** The session has closed. */
    void onDisconnected();

    /** The session has opened. */
    void onSessionEnded();

    void disconnectModule(short module);

    void onSessionStateChanged(ToolState sessionState);
}
