package app.session3;

import app.audit.store.ChatMessageData;
import app.auth.ConsentChoice;
import app.remotecontrol.RemoteControlSession;
import permission.PermissionState;
import permission.PermissionType;

import android.content.Context;

public interface ConnectionManager {

    public static final class DisconnectDefaults {
        /**
         * Default-argument bridge for disconnect. When bit 0 of i is set, s is replaced with 0. A
         * non-null obj is rejected.
         */
        public static void disconnectWithDefaults(ConnectionManager connectionManager, short s, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: disconnect");
            }
            if ((i & 1) != 0) {
                s = 0;
            }
            connectionManager.disconnect(s);
        }
    }

    void acknowledgeRequest(short module, String handle, ConsentChoice choice);

    void disconnect(short module);

    Context getContext();

    RemoteControlSession getState();

    void handleResponse(short module, int request, ConsentChoice choice, short type);

    void handleUpdate(short module, String handle, ConsentChoice choice);

    void onPermissionAccepted(short module);

    void onReset();

    void resume();

    void sendChatMessage(ChatMessageData message);

    void sendResponse(short module, int request, ConsentChoice choice, short type);

    void sendStatus(short module, byte status);

    void setRemoteControl(boolean enabled);

    void stopSession();

    void updatePermission(short module, PermissionType permissionType, PermissionState state);

    void updatePermissionStatus(short module, PermissionType permissionType, PermissionState state);

    void verifyPin(short module, String handle, ConsentChoice choice, String pinCode);
}
