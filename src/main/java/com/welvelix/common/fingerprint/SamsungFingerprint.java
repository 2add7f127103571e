/*
 * Runs fingerprint identification through the Spass SDK. The two capability checks each build
 * fresh SDK objects. authenticate repeats those checks, keeps a SpassFingerprint and a Handler in
 * fields, and calls startIdentify, which registers mIdentifyListener. The listener turns each
 * finished status into a callback call. For failed statuses other than timeout and user cancel, it
 * posts startIdentify again after one second, so identification repeats until success, timeout,
 * user cancel or cancel. The identifying flag blocks overlapping requests, and cancel drops any
 * pending restart and stops an outstanding request.
 */
package com.welvelix.common.fingerprint;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;
import com.samsung.android.sdk.pass.SpassInvalidStateException;
import com.welvelix.common.ThLogger;

public final class SamsungFingerprint implements FingerprintAuthenticator {

    private static final ThLogger log = ThLogger.getLogger("SamSungFingerprint");

    /*
     * Instance of SpassFingerprint that supports operations regarding fingerprint.
     */
    private SpassFingerprint mSpassFingerprint;

    /*
     * Handler used to restart identifying after a failed attempt.
     */
    private Handler mHandler;

    /**
     * Set by authenticate and cleared only by cancel while a request is outstanding.
     */
    private FingerprintCallback callback;
    /**
     * Set by onFinished for failed statuses and consumed before that call returns, scheduling
     * exactly one restart.
     */
    private boolean restartPending = false;
    /**
     * True from a startIdentify that reached the SDK without an exception until onFinished or
     * cancel; while true, startIdentify refuses a new request.
     */
    private boolean identifying = false;


    /**
     * Answers false below API 17 or when Spass initialisation throws; otherwise it returns the
     * SDK's feature check, the same query authenticate makes.
     */
    @Override
    public boolean isHardwareAvailable(Context context) {
        // Check if Samsung API can be used by device
        if (Build.VERSION.SDK_INT < 17) {
            return false;
        }
        /*
         * Try to create Spass instance. IF Spass instance is sucessfully created, the device
         * supports fingerprint feature.
         */
        Spass spass = new Spass();
        boolean isFeatureEnabled = false;
        try {
            spass.initialize(context.getApplicationContext());
        } catch (SsdkUnsupportedException e) {
            log.info("[Samsung] Exception: " + e);
            return false;
        } catch (UnsupportedOperationException e) {
            log.info("[Samsung] Fingerprint Service is not supported in the device");
            return false;
        }

        try {
            isFeatureEnabled = spass.isFeatureEnabled(0);
        } catch (UnsupportedOperationException e) {
            log.error("[Samsung] Fingerprint Service is not supported in the device");
            return false;
        }

        return isFeatureEnabled;
    }

    @Override
    public boolean hasEnrolledFingerprints(Context context) {
        // A throwaway SpassFingerprint is used rather than the field, and any exception is
        // reported as no enrolled finger.
        try {
            SpassFingerprint spassFingerprint = new SpassFingerprint(context.getApplicationContext());
            return spassFingerprint.hasRegisteredFinger();
        } catch (UnsupportedOperationException e) {
            log.error("[Samsung] Fingerprint Service is not supported in the device");
            return false;
        } catch (Exception e) {
            log.error("[Samsung] Exception happens.", e);

            return false;
        }
    }


    @Override
    public boolean authenticate(Context context, FingerprintCallback theCallback) {
        callback = theCallback;
        // The new Handler is bound to the calling thread's Looper, so that thread needs one, and
        // delayed restarts run on it; cancel clears only this latest handler.
        mHandler = new Handler();

        /*
         * Try to create Spass instance. IF Spass instance is sucessfully created, the device
         * supports fingerprint feature.
         */
        Spass spass = new Spass();
        boolean isFeatureEnabled = false;

        // Every initialisation failure reports onError(3) and returns false.
        try {
            spass.initialize(context.getApplicationContext());
        } catch (SsdkUnsupportedException e) {
            log.error("[Samsung] SsdkUnsupportedException: ", e);
            if (callback != null) {
                callback.onError(3);
            }
            return false;
        } catch (UnsupportedOperationException e) {
            log.error("[Samsung] Fingerprint Service is not supported in the device", e);
            if (callback != null) {
                callback.onError(3);
            }
            return false;
        } catch (Exception e) {
            log.error("[Samsung] " + e.getClass().getSimpleName() + ": ", e);

            if (callback != null) {
                callback.onError(3);
            }
            return false;
        }

        try {
            isFeatureEnabled = spass.isFeatureEnabled(0);
            if (!isFeatureEnabled) {
                callback.onError(3);
                log.debug("Fingerprint feature is not enabled.");
                return false;
            }
            // Kept in the field because startIdentify and cancel use it.
            mSpassFingerprint = new SpassFingerprint(context.getApplicationContext());

            // No registered finger is the one case reported as onError(2).
            if (!mSpassFingerprint.hasRegisteredFinger()) {
                callback.onError(2);
                log.debug("None fingerprint is register.");
                return false;
            }
        } catch (UnsupportedOperationException e) {
            log.error("[Samsung] Fingerprint Service is not supported in the device");
            callback.onError(3);
            return false;
        }

        if (!startIdentify()) {
            // When startIdentify fails on an invalid-state exception of type 1, it has already
            // sent onError(1), so the caller then receives onError(3) as well.
            callback.onError(3);
            return false;
        }

        return true;
    }

    /*
     * A class that is called when the fingerprint identify state is changed or the finger is
     * touched on the sensor.
     */
    private SpassFingerprint.IdentifyListener mIdentifyListener = new SpassFingerprint.IdentifyListener() {

        // Every startIdentify, including delayed restarts, registers this same listener; statuses
        // 0 and 100 both count as success, per the labels in getEventStatusName.
        @Override
        public void onFinished(int eventStatus) {
            log.info("[Samsung] Identify finished : reason=" + getEventStatusName(eventStatus));

            if (eventStatus == 0) {
                log.info("[Samsung] onFinished() : Identify authentication Success");
                if (callback != null) {
                    callback.onSuccess();
                }
            } else if (eventStatus == 100) {
                log.info("[Samsung] onFinished() : Password authentication Success");
                if (callback != null) {
                    callback.onSuccess();
                }
            } else if (eventStatus == 8) {
                // A user cancel reports nothing and schedules no restart.
                log.info("[Samsung] onFinished() : User cancels this identify.");
            } else if (eventStatus == 4) {
                // A timeout reports onFailure but ends the loop without a restart.
                log.info("[Samsung] onFinished() : The time for identify is finished.");
                if (callback != null) {
                    callback.onFailure();
                }
            } else if (eventStatus == 12) {
                // Quality failures and every other unlisted status, including sensor error, report
                // onFailure and schedule a restart.
                log.info("[Samsung] onFinished() : Authentication Fail for identify.");
                restartPending = true;
                if (callback != null) {
                    callback.onFailure();
                }
            } else {
                log.info("[Samsung] onFinished() : Authentication Fail for identify");
                restartPending = true;
                if (callback != null) {
                    callback.onFailure();
                }
            }

            log.verbose("[Samsung] fingerprint identify request completed!");
            // Cleared before the restart check so that the delayed startIdentify passes its
            // identifying guard.
            identifying = false;

            if (restartPending) {
                restartPending = false;
                // mHandler is set by authenticate before the first request. The restart's result
                // is ignored, so a failing restart sends nothing beyond startIdentify's own
                // onError(1) case.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startIdentify();
                    }
                }, 1000);
            }

        }

        @Override
        public void onReady() {
            log.verbose("[Samsung] fingerprint identify state is ready");
        }

        @Override
        public void onStarted() {
            log.verbose("[Samsung] fingerprint User touched fingerprint sensor!");
        }
    };

    /**
     * Gives log labels for statuses; any value not listed falls to the failed label.
     */
    private static String getEventStatusName(int eventStatus) {
        switch (eventStatus) {
            case 7:
                return "STATUS_SENSOR_ERROR";
            case 4:
                return "STATUS_TIMEOUT";
            case 8:
                return "STATUS_USER_CANCELLED";
            case 13:
                return "STATUS_USER_CANCELLED_BY_TOUCH_OUTSIDE";
            case 12:
                return "STATUS_QUALITY_FAILED";
            case 0:
                return "STATUS_AUTHENTIFICATION_SUCCESS";
            case 100:
                return "STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS";
            default:
                return "STATUS_AUTHENTIFICATION_FAILED";
        }
    }

    /*
     * A method that starts identifying the fingerprint.
     */
    boolean startIdentify() {
        // Refuses while a request is outstanding; identifying is set only after the SDK call
        // returns without throwing.
        if (identifying) {
            log.error("The previous request is remained. Please finished or cancel first");
            return false;
        }
        try {
            mSpassFingerprint.startIdentify(mIdentifyListener);
            identifying = true;
            log.verbose("[Samsung] Fingerprint identify is started.");
            return true;
        } catch (SpassInvalidStateException e) {
            // Only an invalid-state exception of type 1, with a callback present, produces
            // onError(1); every other failure just returns false.
            if (e.getType() == 1) {
                log.error("[Samsung] SpassInvalidStateException: ", e);
                if (callback != null) {
                    callback.onError(1);
                    return false;
                }
            }
            return false;
        } catch (IllegalStateException e) {
            log.error("[Samsung] IllegalStateException: ", e);
            return false;
        } catch (Exception e) {
            log.error("[Samsung] Exception: ", e);

            return false;
        }
    }

    @Override
    public void cancel() {

        // A pending delayed restart is dropped; the SDK request is cancelled only if one is
        // outstanding.
        if (mHandler != null) {
            // Passing null removes every pending post on this handler, which drops a scheduled
            // restart.
            mHandler.removeCallbacksAndMessages(null);
        }
        // When nothing is outstanding, such as during the one-second wait before a restart, only
        // the pending restart is dropped and callback keeps its value.
        if (identifying) {
            log.info("[Samsung] Cancel finger print identify");

            if (mSpassFingerprint != null) {
                try {
                    // A failing cancelIdentify is logged, and the state below is still reset.
                    mSpassFingerprint.cancelIdentify();
                } catch (Exception e) {
                    log.error("[Samsung] Exception happens when cancel finger print identify", e);
                }
            }
            callback = null;
            restartPending = false;
            identifying = false;
        }
    }
}
