/*
 * Keeps one fingerprint authenticator for the process and forwards authenticate and cancel calls
 * to it. The constructor picks BuiltInFingerprint and switches to SamsungFingerprint only when the
 * built-in one reports no support and DeviceHelper.isSamsung() is true.
 */
package com.alsato.boost.applock.business;

import android.annotation.SuppressLint;
import android.content.Context;

import com.welvelix.common.fingerprint.BuiltInFingerprint;
import com.welvelix.common.fingerprint.FingerprintAuthenticator;
import com.welvelix.common.fingerprint.FingerprintCallback;
import com.welvelix.common.fingerprint.SamsungFingerprint;
import com.welvelix.common.util.device.DeviceHelper;

public class ReminderManager {

    @SuppressLint("StaticFieldLeak")
    private static volatile ReminderManager sInstance;

    public Context appContext;
    public FingerprintAuthenticator delegate;

    private ReminderManager(Context context) {
        appContext = context.getApplicationContext();
        Context context1 = context.getApplicationContext();
        FingerprintAuthenticator fingerprint = new BuiltInFingerprint(context1);
        // On a device where both checks fail, BuiltInFingerprint is kept even though it reported
        // no support, and callers still get it.
        if (!fingerprint.isSupported(context1) && DeviceHelper.isSamsung()) {
            fingerprint = new SamsungFingerprint();
        }
        this.delegate = fingerprint;
    }

    /**
     * Only the first caller's context is used; later arguments are ignored.
     */
    public static ReminderManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ReminderManager.class) {
                if (sInstance == null) {
                    sInstance = new ReminderManager(context);
                }
            }
        }

        return sInstance;
    }

    public final void showReminder(FingerprintCallback callback) {
        // The callback gets the delegate's results, and dismiss cancels whatever the delegate is
        // running.
        this.delegate.authenticate(appContext, callback);
    }

    public final void dismiss() {
        this.delegate.cancel();
    }
}
