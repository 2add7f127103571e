// Stand-in for Facebook Audience Network's AdError (not served by any registry here): NO_FILL is
// what every load of this stand-in ends in.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdError {
    public static final int NO_FILL_ERROR_CODE = 1001;
    public static final AdError NO_FILL = new AdError(NO_FILL_ERROR_CODE, "No fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** Reports no fill to the listener later on the main thread, as the SDK answers a load. */
    static void noFill(final Ad ad, final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(ad, NO_FILL);
                }
            }
        });
    }
}
