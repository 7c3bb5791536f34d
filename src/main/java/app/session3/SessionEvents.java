package app.session3;

import app.audit.store.ChatMessageData;
import app.remotecontrol.RemoteControlSession;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;

/**
 * Receives everything SessionManager forwards. getContext also supplies the context used for hub
 * creation and the overlay check.
 */
public interface SessionEvents {
    Context getContext();

    void onChatMessage(ChatMessageData message);

    /**
     * module is the id from the latest connect, or -1 if connect never ran.
     */
    void onRemoteEvent(int module);

    void onReset();

    void onSessionEnded();

    void onSessionInfo(RemoteControlSession state);

    void onUxRequest(short requestId, Intent intent, String message, ActivityOptions options, boolean loading);
}
