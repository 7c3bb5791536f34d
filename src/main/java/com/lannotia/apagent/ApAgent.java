package com.lannotia.apagent;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.agent4.ApAgentBinder;
import app.state.StringState;

/**
 * Started commands stop immediately; the service stays useful only while bound.
 */
public class ApAgent extends Service {
    private ApAgentBinder binder = null;
    public IBinder onBind(Intent intent){
        // The binder is created on first bind and reused for every later bind.
        if (this.binder==null){
                this.binder = new ApAgentBinder(this);
        }
        return this.binder;
    }

	public void onCreate(){
        super.onCreate();
        // The value is the package name plus ".permissions".
        StringState.setText(getApplicationContext().getPackageName()+".permissions");
    }

	public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        // Not restarted by the system after being killed.
        return START_NOT_STICKY;
    }
}
