package app.session3;

import app.welvivia.WelviVia;
import app.welvivia.WelviViaCallback;
import app.audit.store.ChatMessageData;
import app.auth.ConsentChoice;
import app.logging.Logger;
import app.net.AppUtil;
import app.remotecontrol.RemoteControlSession;
import app.remotecontrol.RemoteControlTool;
import app.toolstate.ToolState;
import com.lannotia.core.dao.AuditSessionEventData;
import permission.PermissionState;
import permission.PermissionType;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

/**
 * Holds at most one WelviVia at a time. Every relay below does nothing while no hub has been
 * created.
 */
public final class SessionManager implements ConnectionManager, WelviViaCallback {
    private final SessionEvents callback;
    private WelviVia session;
    /**
     * Stays -1 until connect runs. Reported to onRemoteEvent when the hub disconnects.
     */
    private int moduleId = -1;

    public SessionManager(SessionEvents callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.callback = callback;
    }

    private final void notifyState(RemoteControlSession state) {
        this.callback.onSessionInfo(state);
    }

    /**
     * IDLE when there is no hub or the hub reports no state.
     */
    public final ToolState getSessionState() {
        ToolState sessionState;
        WelviVia welviVia = this.session;
        return (welviVia == null || (sessionState = welviVia.getSessionState()) == null) ? ToolState.IDLE : sessionState;
    }

    public final List<RemoteControlTool> getToolList() {
        List<RemoteControlTool> toolDataModels;
        WelviVia welviVia = this.session;
        // Empty list when there is no hub or it has no tools.
        return (welviVia == null || (toolDataModels = welviVia.getToolDataModels()) == null) ? CollectionsKt.emptyList() : toolDataModels;
    }

    public void logAuditEvent(AuditSessionEventData auditSessionEventData) {
        Intrinsics.checkNotNullParameter(auditSessionEventData, "auditSessionEventData");
        WelviVia welviVia = this.session;
        if (welviVia != null) {
            welviVia.auditSessionEvent(auditSessionEventData);
        }
    }

    @Override // app.welvivia.WelviViaCallback
    public void notifyUxRequest(short arg, Intent intent, String message, ActivityOptions options, boolean alert) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        Intrinsics.checkNotNullParameter(message, "message");
        // module_id defaults to 0 when absent and is only logged.
        Logger.logDebug("notifyUxRequest message: " + message + ", intent: " + intent.getComponent() + ", moduleId: " + intent.getShortExtra("module_id", (short) 0) + ", ARG: " + ((int) arg));
        this.callback.onUxRequest(arg, intent, message, options, alert);
    }

    /**
     * Disposes any previous hub before creating the new one. The new hub is stored only after
     * startSession returns.
     */
    public final void connect(int module, String sessionHandle, Bundle extras) {
        Intrinsics.checkNotNullParameter(sessionHandle, "sessionHandle");
        if (this.session != null) {
            Logger.logDebug("Disposing previous stack");
            WelviVia welviVia = this.session;
            if (welviVia != null) {
                welviVia.dispose();
            }
        }
        Logger.logWarning("Creating Signal Link");
        WelviVia session = new WelviVia(getContext(), this);
        this.moduleId = module;
        // Uses the passed handle rather than getSessionHandle(). That getter would still read the
        // old hub, or return "" when none exists. Listeners see IDLE and no tools before the
        // session starts.
        notifyState(new RemoteControlSession(sessionHandle, ToolState.IDLE, CollectionsKt.emptyList(), AppUtil.canDrawOverlays(getContext()), false, 16, null));
        session.startSession(sessionHandle, extras);
        this.session = session;
    }

    @Override // app.session3.ConnectionManager
    public void onReset() {
        this.callback.onReset();
    }

    @Override // app.session3.ConnectionManager
    public void acknowledgeRequest(short module, String handle, ConsentChoice response) {
        Intrinsics.checkNotNullParameter(handle, "handle");
        Intrinsics.checkNotNullParameter(response, "response");
        WelviVia welviVia = this.session;
        if (welviVia != null) {
            welviVia.relayPrivacyAcceptance(module, handle, response);
        }
    }

    @Override // app.session3.ConnectionManager
    public void updatePermission(short module, PermissionType permission, PermissionState status) {
        Intrinsics.checkNotNullParameter(permission, "permission");
        Intrinsics.checkNotNullParameter(status, "status");
        WelviVia welviVia = this.session;
        if (welviVia != null) {
            welviVia.sendPermissionConsentStatus(module, permission, status);
        }
    }

    @Override // app.welvivia.WelviViaCallback
    public void onChatMessage(ChatMessageData chatMessage) {
        Intrinsics.checkNotNullParameter(chatMessage, "chatMessage");
        this.callback.onChatMessage(chatMessage);
    }

    @Override // app.session3.ConnectionManager
    public void handleResponse(short state, int request, ConsentChoice response, short module) {
        Intrinsics.checkNotNullParameter(response, "response");
        WelviVia welviVia = this.session;
        if (welviVia != null) {
            welviVia.relayFeatureRequestAcceptance(state, request, response, module);
        }
    }

    @Override // app.session3.ConnectionManager
    public Context getContext() {
        return this.callback.getContext();
    }

    @Override // app.session3.ConnectionManager
    public void sendChatMessage(ChatMessageData message) {
        Intrinsics.checkNotNullParameter(message, "message");
        WelviVia welviVia = this.session;
        if (welviVia != null) {
            welviVia.sendChatMessage(message);
        }
    }

    @Override // app.session3.ConnectionManager
    public void disconnect(short module) {
        // A module above 0 disconnects that module. 0 or less is logged as all modules and passed
        // on unchanged.
        Logger.logWarning("Disconnecting " + (module > 0 ? "Module: " + ((int) module) : "All Modules"));
        WelviVia welviVia = this.session;
        if (welviVia != null) {
            welviVia.disconnect(module);
        }
    }

    @Override // app.welvivia.WelviViaCallback
    public void onToolStateChanged(RemoteControlTool toolDataModel) {
        Intrinsics.checkNotNullParameter(toolDataModel, "toolDataModel");
        Logger.logDebug("Tool State Changed: " + toolDataModel.getSessionState());
        notifyState(new RemoteControlSession(getSessionHandle(), getSessionState(), getToolList(), AppUtil.canDrawOverlays(getContext()), false, 16, null));
    }

    @Override // app.welvivia.WelviViaCallback
    public void onDisconnected() {
        this.callback.onRemoteEvent(this.moduleId);
        dispose();
    }

    @Override // app.session3.ConnectionManager
    public void verifyPin(short module, String handle, ConsentChoice response, String pin) {
        Intrinsics.checkNotNullParameter(handle, "handle");
        Intrinsics.checkNotNullParameter(response, "response");
        Intrinsics.checkNotNullParameter(pin, "pin");
        WelviVia welviVia = this.session;
        if (welviVia != null) {
            welviVia.relayPinAuthAcceptance(module, handle, response, pin);
        }
    }

    @Override // app.session3.ConnectionManager
    public void resume() {
        WelviVia welviVia = this.session;
        if (welviVia != null) {
            welviVia.notifyAccessibilityEnabled();
        }
    }

    @Override // app.welvivia.WelviViaCallback
    public void onSessionEnded() {
        this.callback.onSessionEnded();
    }

    @Override // app.welvivia.WelviViaCallback
    public void disconnectModule(short module) {
        disconnect(module);
    }

    @Override // app.session3.ConnectionManager
    public void stopSession() {
        WelviVia welviVia = this.session;
        if (welviVia != null) {
            welviVia.flushSessionLayer();
        }
    }

    @Override // app.session3.ConnectionManager
    public void sendStatus(short state, byte feature) {
        WelviVia welviVia = this.session;
        if (welviVia != null) {
            welviVia.sendPermissionConsent(state, feature);
        }
    }

    @Override // app.session3.ConnectionManager
    public void sendResponse(short state, int request, ConsentChoice response, short module) {
        Intrinsics.checkNotNullParameter(response, "response");
        WelviVia welviVia = this.session;
        if (welviVia != null) {
            welviVia.relayFeatureRevokeAcceptance(state, request, response, module);
        }
    }

    @Override // app.session3.ConnectionManager
    public void handleUpdate(short state, String handle, ConsentChoice response) {
        Intrinsics.checkNotNullParameter(handle, "handle");
        Intrinsics.checkNotNullParameter(response, "response");
        WelviVia welviVia = this.session;
        if (welviVia != null) {
            welviVia.relaySvcRequestAcceptance(state, handle, response);
        }
    }

    @Override // app.session3.ConnectionManager
    public void onPermissionAccepted(short state) {
        Logger.logDebug("ConnectionManager: onPermissionAcceptance");
    }

    @Override // app.welvivia.WelviViaCallback
    public void onSessionStateChanged(ToolState sessionState) {
        Intrinsics.checkNotNullParameter(sessionState, "sessionState");
        Logger.logDebug("Session State Changed: " + sessionState);
        // The older screens read the session phase under "ToolState:".
        app.net.SettingsCache.putInt("ToolState:", sessionState.ordinal());
        notifyState(new RemoteControlSession(getSessionHandle(), getSessionState(), getToolList(), AppUtil.canDrawOverlays(getContext()), false, 16, null));
    }

    @Override // app.session3.ConnectionManager
    public void updatePermissionStatus(short event, PermissionType permission, PermissionState status) {
        Intrinsics.checkNotNullParameter(permission, "permission");
        Intrinsics.checkNotNullParameter(status, "status");
        WelviVia welviVia = this.session;
        if (welviVia != null) {
            welviVia.sendPermissionStatus(event, permission, status);
        }
    }

    @Override // app.session3.ConnectionManager
    public void setRemoteControl(boolean remoteControl) {
        WelviVia welviVia = this.session;
        if (welviVia != null) {
            welviVia.setStreamingEnabled(remoteControl);
        }
    }

    @Override // app.session3.ConnectionManager
    public RemoteControlSession getState() {
        String sessionHandle = getSessionHandle();
        WelviVia welviVia = this.session;
        ToolState toolState = ToolState.IDLE;
        // Falls back to IDLE both without a hub and when the hub returns null.
        if (welviVia != null && (toolState = welviVia.getSessionState()) == null) {
            toolState = ToolState.IDLE;
        }
        return new RemoteControlSession(sessionHandle, toolState, getToolList(), AppUtil.canDrawOverlays(getContext()), false, 16, null);
    }

    /**
     * this.session keeps the disposed hub. Getters and relays still reach it until the next
     * connect replaces it.
     */
    public final void dispose() {
        WelviVia welviVia = this.session;
        if (welviVia != null) {
            welviVia.dispose();
        }
    }

    public final String getSessionHandle() {
        String sessionHandle;
        WelviVia welviVia = this.session;
        // "" when there is no hub or it has no handle.
        return (welviVia == null || (sessionHandle = welviVia.getSessionHandle()) == null) ? "" : sessionHandle;
    }
}
