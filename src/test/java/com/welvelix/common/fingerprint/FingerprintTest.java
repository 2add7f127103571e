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
import org.robolectric.shadows.ShadowBuild;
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

    private ShadowFingerprintManager sensor(boolean hardware, int fingers) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, hardware);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(hardware);
        sensor.setDefaultFingerprints(fingers);
        return sensor;
    }

    @Test
    public void builtInReportsAnUnavailableSensor() {
        sensor(true, 0);
        Application app = RuntimeEnvironment.getApplication();
        BuiltInFingerprint fingerprint = new BuiltInFingerprint(app);
        assertTrue(fingerprint.isHardwareAvailable(app));
        assertFalse(fingerprint.isSupported(app));
        assertFalse(fingerprint.authenticate(app, callback));
        assertEquals(List.of("error 3"), results);
    }

    @Test
    public void samsungIdentifiesOnASamsungDevice() {
        ShadowBuild.setManufacturer("samsung");
        ShadowFingerprintManager sensor = sensor(true, 1);
        Application app = RuntimeEnvironment.getApplication();
        SamsungFingerprint fingerprint = new SamsungFingerprint();
        assertTrue(fingerprint.isSupported(app));

        assertTrue(fingerprint.authenticate(app, callback));
        sensor.authenticationFails();
        assertTrue(fingerprint.authenticate(app, callback));
        sensor.authenticationSucceeds();
        fingerprint.cancel();
        assertEquals(List.of("failure", "success"), results);
    }

    @Test
    public void samsungIsUnsupportedElsewhere() {
        ShadowBuild.setManufacturer("Google");
        sensor(true, 1);
        Application app = RuntimeEnvironment.getApplication();
        SamsungFingerprint fingerprint = new SamsungFingerprint();
        assertFalse(fingerprint.isHardwareAvailable(app));
        assertFalse(fingerprint.authenticate(app, callback));
        assertEquals(List.of("error 3"), results);
    }
}
