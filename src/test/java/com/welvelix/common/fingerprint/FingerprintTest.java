package com.welvelix.common.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {

    private final List<String> results = new ArrayList<>();
    private final FingerprintCallback callback = new FingerprintCallback() {
        @Override
        public void onSuccess() {
            results.add("success");
        }

        @Override
        public void onError(int errorCode) {
            results.add("error " + errorCode);
        }

        @Override
        public void onFailure() {
            results.add("failure");
        }
    };

    @Test
    public void builtInReportsAnUnavailableSensor() {
        // A sensor, but no finger enrolled.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(0);
        BuiltInFingerprint fingerprint = new BuiltInFingerprint(app);
        assertTrue(fingerprint.isHardwareAvailable(app));
        assertFalse(fingerprint.isSupported(app));
        assertFalse(fingerprint.authenticate(app, callback));
        assertEquals(List.of("error 3"), results);
    }
}
