package ump;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import adsdirector.AdsDirector;

/**
 * Helpers over Google's User Messaging Platform (consent for ads).
 */
public final class UmpUtils {

    private UmpUtils() {
    }

    public static String describe(ConsentInformation info) {
        String status;
        switch (info.getConsentStatus()) {
            case ConsentInformation.ConsentStatus.NOT_REQUIRED:
                status = "NOT_REQUIRED";
                break;
            case ConsentInformation.ConsentStatus.REQUIRED:
                status = "REQUIRED";
                break;
            case ConsentInformation.ConsentStatus.OBTAINED:
                status = "OBTAINED";
                break;
            default:
                status = "UNKNOWN";
                break;
        }
        return "ConsentStatus: " + status + ", CanRequestAds: " + info.canRequestAds();
    }

    /**
     * The IAB TCF consent string that a consent form stores in the default preferences, or null.
     */
    public static String getTcString(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_TCString", null);
    }

    /**
     * Asks UMP for the current consent state; the callback, if any, hears when that has finished.
     */
    public static void update(Activity activity, final UmpCallback callback) {
        ConsentInformation info = UserMessagingPlatform.getConsentInformation(activity);
        AdsDirector.consentInformation = info;
        info.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
                () -> {
                    AdsDirector.logger.debug("UMP consent info updated");
                    if (callback != null) {
                        callback.onComplete();
                    }
                },
                error -> {
                    AdsDirector.logger.error("Failed to update UMP consent info: " + error.getMessage());
                    if (callback != null) {
                        callback.onComplete();
                    }
                });
    }
}
