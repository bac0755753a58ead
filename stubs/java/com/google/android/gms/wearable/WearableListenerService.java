/*
 * Stand-in for Google Play services' wearable listener service: Play services binds to it and
 * hands it the watch's messages; here the host calls onMessageReceived itself.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WearableListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
