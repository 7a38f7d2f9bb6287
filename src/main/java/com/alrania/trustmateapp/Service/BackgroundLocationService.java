/*
 * An Android service meant only to be started: onBind returns null, so no client can bind to it.
 */
package com.alrania.trustmateapp.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by MainActivity; nothing in the app says what it sends yet.
 */
public class BackgroundLocationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
