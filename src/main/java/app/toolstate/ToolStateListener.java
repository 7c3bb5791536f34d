package app.toolstate;

import app.audit.store.ChatMessageData;

/** Receives each chat message that the session layer has taken in and acknowledged. */
public interface ToolStateListener {
    void onEvent(ChatMessageData message);
}
