// Stand-in for the Samsung Pass SDK's Spass (not served by any registry): a Samsung device is
// one whose maker says so, and its fingerprint feature is Android's fingerprint sensor.
package com.samsung.android.sdk.pass;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Spass {

    public static final int DEVICE_FINGERPRINT = 0;

    private Context context;

    public void initialize(Context context) throws SsdkUnsupportedException {
        if (!"samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            throw new SsdkUnsupportedException(Build.MANUFACTURER + " is not Samsung",
                    SsdkUnsupportedException.VENDOR_NOT_SUPPORTED);
        }
        this.context = context;
    }

    public boolean isFeatureEnabled(int type) {
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        return type == DEVICE_FINGERPRINT && manager != null && manager.isHardwareDetected();
    }
}
