/*
 * Hosts fingerprint listening for the float-window lock. onCreate starts the ReminderManager
 * fingerprint reminder and relays its results to a static FingerprintCallback, which must be set
 * beforehand through setCallback. The library's onSuccess calls the callback's onSuccess, its
 * onFailure calls onError, and its onError(int) calls onFailed(int). closeLockingScreen stops the
 * reminder, finishes the held instance on newer devices and clears both static references. On
 * Android O and older the activity finishes itself 100 ms after creation, which is why
 * closeLockingScreen only finishes it on later versions.
 */
package com.alsato.boost.applock.business.lockingscreen;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.crashlytics.android.Crashlytics;
import com.alsato.boost.applock.business.ReminderManager;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;

public class FingerprintActivity extends BaseCleanLibActivity {

    private static FingerprintActivity instance;

    private static FingerprintCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ReminderManager.getInstance(this).showReminder(new com.welvelix.common.fingerprint.FingerprintCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onError(int errorResourceId) {
                if (callback != null) {
                    callback.onFailed(errorResourceId);
                }
            }
        });

        // Only the first instance is kept: a second creation while one is held does not replace
        // it, until closeLockingScreen sets it back to null.
        if (instance == null) {
            instance = this;
        }

        if (isLegacyDevice()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FingerprintActivity.this.finish();
                }
            }, 100);
        }

        super.onCreate(savedInstanceState);
    }

    private static boolean isLegacyDevice() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.O;
    }

    @Override
    public void finish() {
        try {
            // Zero animations make the close instant, and any exception from finishing is reported
            // to Crashlytics instead of thrown.
            overridePendingTransition(0, 0);
            super.finish();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public static void closeLockingScreen(Context context) {
        ReminderManager.getInstance(context).dismiss();

        if (!isLegacyDevice()) {
            if (instance != null) {
                instance.finish();
            }
        }

        // 关闭锁屏后，删除引用
        instance = null;
        callback = null;
    }

    public static void setCallback(FingerprintCallback callback0){
        callback = callback0;
    }

    public interface FingerprintCallback {

        void onSuccess();

        void onFailed(int errorResId);

        void onError();

    }
}
