// Stand-in for Firebase Instance ID's token-refresh service (the real library is not available).
// Starting it acts as a token-refresh notice: a token is issued if none is cached, then
// onTokenRefresh() is called.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        if (instanceId.e() == null) {
            instanceId.c();
        }
        onTokenRefresh();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
