/*
 * Base activity that binds to ApService on every resume and turns its session updates into
 * subclass callbacks. bindApService records in bound whether the bind started. The system then
 * calls onServiceConnected, which keeps the binder and observes its session LiveData for this
 * activity's lifecycle. Each session value is copied into sessionData before its tool state goes
 * to onSessionDataReceived.
 */
package app.ux;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import app.logging.Logger;

import app.remotecontrol.RemoteControlSession;

import app.session3.SessionBinder;

import app.toolstate.ToolState;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lannotia.services.ApService;

public abstract class ApServiceActivity extends AppCompatActivity implements ServiceConnection {
    /**
     * Last binder from onServiceConnected; null before the first connection, and
     * onServiceDisconnected leaves it set.
     */
    private SessionBinder binder;
    private boolean bound;
    private final String tag = "ApActivity";
    private final MutableLiveData<RemoteControlSession> sessionData = new MutableLiveData<>();

    /**
     * LiveData calls this on the main thread; the value is stored before the hook runs, so
     * onSessionDataReceived can already read it from getSessionData.
     */
    private static final Unit handleSessionData$lambda$0(ApServiceActivity apServiceActivity, RemoteControlSession remoteControlSession) {
        Intrinsics.checkNotNullParameter(apServiceActivity, "this$0");
        apServiceActivity.sessionData.setValue(remoteControlSession);
        Logger.logDebug(apServiceActivity.tag + " - Session Data Observe " + remoteControlSession.getSessionState());
        apServiceActivity.onSessionDataReceived(remoteControlSession.getSessionState());
        return Unit.INSTANCE;
    }

    private final void bindApService() {
        Logger.logDebug("ApService Trying to connect");
        Intent intent = new Intent(getApplicationContext(), ApService.class);
        // A false return means no connection will follow, so only then is onBindFailed called; on
        // true, onServiceConnected arrives later.
        if (!getApplicationContext().bindService(intent, this, Context.BIND_IMPORTANT)) {
            Logger.logDebug("ApService Failed to connect");
            this.bound = false;
            onBindFailed();
        } else {
            this.bound = true;
        }
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds whenever the bind succeeded, whether or not a connection arrived or the service
        // disconnected since. bound stays false if binding failed.
        if (this.bound) {
            getApplicationContext().unbindService(this);
        }
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
        // Runs on each resume, not once, so returning to this activity binds again.
        bindApService();
    }

    @Override // android.content.ServiceConnection
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // A null binder skips setting up the observer.
        if (iBinder == null) {
            return;
        }
        Logger.logDebug("ApService Connected");
        // The cast holds only when the service returns a SessionBinder instance in this process;
        // any other binder throws ClassCastException.
        SessionBinder sessionBinder = (SessionBinder) iBinder;
        this.binder = sessionBinder;
        Function1<RemoteControlSession, Unit> sessionObserver = session -> handleSessionData$lambda$0(this, session);
        // With this activity as owner, values arrive only while it is started, and the observer is
        // dropped once the activity is destroyed.
        sessionBinder.getSessionLiveData().observe(this, new FunctionObserver(sessionObserver));
        onApServiceConnected();
    }

    @Override // android.content.ServiceConnection
    public void onServiceDisconnected(ComponentName componentName) {
        Logger.logDebug("ApService Disconnected");
        onApServiceUnbound();
    }

    public abstract void onBindFailed();

    public abstract void onApServiceConnected();

    public abstract void onApServiceUnbound();

    public abstract void onSessionDataReceived(ToolState toolState);

    protected final SessionBinder getBinder() {
        return this.binder;
    }

    public final LiveData<RemoteControlSession> getSessionData() {
        return this.sessionData;
    }
}
