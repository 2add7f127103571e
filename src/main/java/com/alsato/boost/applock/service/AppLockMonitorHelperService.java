/*
 * Supplies BaseForegroundService with the live AppLockMonitorService instance and the fixed
 * notification id 180731; getService returns null until that service's onCreate has run.
 */
package com.alsato.boost.applock.service;

import android.app.Service;

import com.alsato.boost.common.BaseForegroundService;

public class AppLockMonitorHelperService extends BaseForegroundService {

    @Override
    public final Service getService() {
        return AppLockMonitorService.instance;
    }
    
    @Override
    public final int getNotificationId() {
        return 180731;
    }
}
