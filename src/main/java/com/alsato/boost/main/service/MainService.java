/*
 * Sticky service that stores itself in a static field from onCreate until onDestroy so
 * MainHelperService can reach it, and starts that helper on each start command when
 * DateHelper.isAndroid7OrBelow is true.
 */
package com.alsato.boost.main.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alsato.boost.common.util.DateHelper;
import com.welvelix.common.util.ServiceStarter;

public class MainService extends Service {
    static MainService instance;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DateHelper.isAndroid7OrBelow()) {
            ServiceStarter.getInstance(this).startService(new Intent(this, MainHelperService.class), false);
        }
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again, possibly with a null intent.
        return START_STICKY;
    }

}
