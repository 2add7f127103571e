/*
 * Foreground helper that gives the base class the static MainService instance, which is null
 * unless MainService has been created and not yet destroyed, plus a fixed notification id.
 */
package com.alsato.boost.main.service;

import android.app.Service;

import com.alsato.boost.common.BaseForegroundService;

public class MainHelperService extends BaseForegroundService {
    @Override
    protected final Service getService() {
        return MainService.instance;
    }

    @Override
    protected final int getNotificationId() {
        return 180710;
    }
}
