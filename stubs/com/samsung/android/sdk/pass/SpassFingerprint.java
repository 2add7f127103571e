// Stand-in for the Samsung Pass SDK's SpassFingerprint (not served by any registry): identifies
// through Android's FingerprintManager and reports with the SDK's event codes.
package com.samsung.android.sdk.pass;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

public class SpassFingerprint {

    public static final int STATUS_AUTHENTIFICATION_SUCCESS = 0;
    public static final int STATUS_TIMEOUT = 4;
    public static final int STATUS_SENSOR_FAILED = 7;
    public static final int STATUS_USER_CANCELLED = 8;
    public static final int STATUS_AUTHENTIFICATION_FAILED = 16;

    public interface IdentifyListener {
        void onFinished(int eventStatus);

        void onReady();

        void onStarted();
    }

    private final FingerprintManager manager;
    private CancellationSignal signal;

    public SpassFingerprint(Context context) {
        manager = context.getSystemService(FingerprintManager.class);
        if (manager == null) {
            throw new UnsupportedOperationException("No fingerprint sensor");
        }
    }

    public boolean hasRegisteredFinger() {
        return manager.hasEnrolledFingerprints();
    }

    public void startIdentify(final IdentifyListener listener) {
        if (signal != null) {
            throw new SpassInvalidStateException("Identify request is running",
                    SpassInvalidStateException.STATUS_OPERATION_DENIED);
        }
        final CancellationSignal request = new CancellationSignal();
        signal = request;
        manager.authenticate(null, request, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                finish(request, listener, STATUS_AUTHENTIFICATION_SUCCESS);
            }

            @Override
            public void onAuthenticationFailed() {
                finish(request, listener, STATUS_AUTHENTIFICATION_FAILED);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                finish(request, listener, errorCode == FingerprintManager.FINGERPRINT_ERROR_TIMEOUT ? STATUS_TIMEOUT
                        : errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED ? STATUS_USER_CANCELLED
                        : STATUS_SENSOR_FAILED);
            }
        }, null);
        listener.onReady();
    }

    // A request ends at its first event; what the sensor reports after that is dropped.
    private void finish(CancellationSignal request, IdentifyListener listener, int eventStatus) {
        if (request.isCanceled()) {
            return;
        }
        cancelIdentify();
        listener.onFinished(eventStatus);
    }

    public void cancelIdentify() {
        if (signal != null) {
            CancellationSignal running = signal;
            signal = null;
            running.cancel();
        }
    }
}
