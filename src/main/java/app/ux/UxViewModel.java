/*
 * Shared UI state for screens: each field is a LiveData stream, exposed read-only through its
 * getter and written by the matching setter or post method. Values stay unset until first written,
 * so observers get nothing before then. postLaunchIntent bundles a launch request into one value,
 * and the session, consent, module id and feature state setters each replace the previous value.
 */
package app.ux;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import app.audit.store.ChatMessageData;

import app.remotecontrol.RemoteControlSession;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Holds UI state as LiveData. The setters use setValue, so they must be called on the main thread;
 * unlock and postChatMessage post, as the chat screen calls them from a background thread.
 */
public final class UxViewModel extends ViewModel {
    private MutableLiveData<RemoteControlSession> sessionData = new MutableLiveData<>();
    private MutableLiveData<ChatMessageData> chatMessage = new MutableLiveData<>();
    private MutableLiveData<Boolean> unlocked = new MutableLiveData<>();
    private MutableLiveData<Short> moduleId = new MutableLiveData<>();
    private MutableLiveData<Boolean> consent = new MutableLiveData<>();
    private MutableLiveData<Pair<Short, Integer>> featureState = new MutableLiveData<>();
    private MutableLiveData<Pair<Short, Boolean>> moduleState = new MutableLiveData<>();
    private MutableLiveData<Pair<Integer, Boolean>> featureFlag = new MutableLiveData<>();
    private final MutableLiveData<Bundle> launchBundle = new MutableLiveData<>();

    public final void setConsent(boolean z) {
        consent.setValue(Boolean.valueOf(z));
    }

    public final void setModuleId(short s) {
        moduleId.setValue(Short.valueOf(s));
    }

    public final LiveData<Boolean> getConsent() {
        return consent;
    }

    public final LiveData<Pair<Short, Boolean>> getModuleState() {
        return moduleState;
    }

    public final LiveData<Short> getModuleId() {
        return moduleId;
    }

    public final LiveData<Bundle> getLaunchBundle() {
        return launchBundle;
    }

    public final LiveData<Boolean> getUnlocked() {
        return unlocked;
    }

    public final LiveData<Pair<Short, Integer>> getFeatureState() {
        return featureState;
    }

    public final LiveData<ChatMessageData> getChatMessage() {
        return chatMessage;
    }

    public final LiveData<RemoteControlSession> getSessionData() {
        return sessionData;
    }

    public final void postLaunchIntent(Intent intent, short moduleId, String message) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        Intrinsics.checkNotNullParameter(message, "message");
        // Packs the three values under the keys intent, module_id and message; a reader must use
        // the same keys and types, for example getShort for module_id.
        MutableLiveData<Bundle> bundleData = launchBundle;
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent", intent);
        bundle.putShort("module_id", moduleId);
        bundle.putString("message", message);
        // setValue notifies active observers before returning, so each call is seen as its own
        // value.
        bundleData.setValue(bundle);
    }

    public final void setSessionData(RemoteControlSession remoteControlSession) {
        Intrinsics.checkNotNullParameter(remoteControlSession, "sessionDataModel");
        sessionData.setValue(remoteControlSession);
    }

    public final void unlock() {
        // Only ever posts true. postValue hands the value to the main thread, and several posts
        // made before it runs deliver just the latest.
        unlocked.postValue(true);
    }

    public final void setFeatureState(short moduleId, int state) {
        // Module id and state travel together as one Pair, so an observer never sees an id matched
        // with another call's state.
        featureState.setValue(new Pair(Short.valueOf(moduleId), Integer.valueOf(state)));
    }

    public final void postChatMessage(ChatMessageData chatMessageData) {
        Intrinsics.checkNotNullParameter(chatMessageData, "chatMessage");
        // As with unlock, messages posted in quick succession can collapse, leaving observers only
        // the last one.
        chatMessage.postValue(chatMessageData);
    }
}
