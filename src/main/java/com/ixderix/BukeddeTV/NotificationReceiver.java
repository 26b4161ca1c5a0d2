package com.ixderix.BukeddeTV;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The background service that Splash starts at launch. It allows no binding.
 */
public class NotificationReceiver extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
