package com.alsato.boost.applock.business.lockingscreen;

import static com.alsato.boost.BoostTests.installPackage;
import static com.alsato.boost.applock.service.AppLockMonitorServiceTest.await;
import static com.alsato.boost.applock.service.AppLockMonitorServiceTest.bringToFront;
import static com.alsato.boost.applock.service.AppLockMonitorServiceTest.grantUsageAccess;
import static com.alsato.boost.applock.service.AppLockMonitorServiceTest.monitorIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.security.keystore.KeyGenParameterSpec;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.business.AppLockPasswords;
import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.applock.service.AppLockMonitorService;
import com.andrognito.patternlockview.PatternLockView;
import com.android.launcher3.LauncherApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import dcmobile.welvelix.launcher.R;

/**
 * Lock an app with overlay permission: the locking screen is a window over the app; the right
 * pattern or a fingerprint removes it, and an incoming call is covered while it rings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FloatWindowLockingScreenTest.PatternApplication.class)
public class FloatWindowLockingScreenTest {

    /** Pattern "0125" (top row, then down the right), two locked apps, fingerprint and call lock on. */
    public static class PatternApplication extends LauncherApplication {
        @Override
        public void onCreate() {
            shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
            ShadowFingerprintManager sensor = Shadow.extract(getSystemService(FingerprintManager.class));
            sensor.setIsHardwareDetected(true);
            sensor.setDefaultFingerprints(1);
            Security.addProvider(new KeyStoreStandIn());
            AppLockPasswords.setPatternPassword(this, "0125");
            AppLockManager.getInstance(this).lockApp("com.example.chat");
            AppLockManager.getInstance(this).lockApp("com.example.bank");
            AppLockSettings.getInstance(this).setFingerprintEnabled(true);
            AppLockSettings.getInstance(this).setIncomingCallLockEnabled(true);
            AppLockSettings.setAppLockEnabled(this, true);
            super.onCreate();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** The locking windows over other apps. */
    private List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(WindowManager.class));
        List<View> locks = new ArrayList<>();
        for (View view : wm.getViews()) {
            if (view.findViewById(R.id.pattern_lock_view) != null) {
                locks.add(view);
            }
        }
        return locks;
    }

    private static void draw(View window, int... dots) {
        PatternLockView pattern = window.findViewById(R.id.pattern_lock_view);
        if (pattern.getWidth() == 0) {
            window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            window.layout(0, 0, 480, 800);
        }
        float cell = pattern.getWidth() / 3f;
        float row = pattern.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pattern.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action,
                    (dots[i] % 3 + 0.5f) * cell, (dots[i] / 3 + 0.5f) * row, 0));
        }
    }

    @Test
    public void theOverlayLocksUntilTheRightPatternOrAFingerprintAndCoversIncomingCalls() {
        ShadowSettings.setCanDrawOverlays(true);
        installPackage(app, "com.example.chat", "Chat", 0);
        installPackage(app, "com.example.bank", "Bank", 0);
        grantUsageAccess(app);
        Robolectric.buildService(AppLockMonitorService.class, monitorIntent(app, "start_monitor")).create().startCommand(0, 1);

        bringToFront(app, "com.example.chat");
        View window = await(() -> windows().isEmpty() ? null : windows().get(0));
        assertEquals(View.VISIBLE, window.findViewById(R.id.pattern_lock_view).getVisibility());
        draw(window, 0, 1, 2);
        assertEquals(1, windows().size());
        draw(window, 0, 1, 2, 5);
        assertTrue(await(() -> windows().isEmpty()));

        // A ringing phone is covered by the call's locking screen until the call ends.
        phone(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(await(() -> windows().size() == 1));
        phone(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(await(() -> windows().isEmpty()));

        // The fingerprint unlocks through the helper activity the screen starts.
        bringToFront(app, "com.example.bank");
        assertTrue(await(() -> windows().size() == 1));
        Intent helper;
        do {
            helper = shadowOf(app).getNextStartedActivity();
        } while (helper != null && !FingerprintActivity.class.getName().equals(helper.getComponent().getClassName()));
        Robolectric.buildActivity(FingerprintActivity.class, helper).setup();
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.authenticationSucceeds();
        assertTrue(await(() -> windows().isEmpty()));

        // The app is left just as its lock is asked for: the lock doesn't come up after that.
        LockingScreenManager screens = LockingScreenManager.getInstance(app);
        screens.showLockingScreen("com.example.chat", false);
        screens.dismissLockingScreen("com.example.chat", "com.example.bank");
        assertTrue(await(() -> windows().isEmpty()));
    }

    /** Android's key store, which the JVM lacks: the built-in fingerprint keys its cipher there. */
    public static final class KeyStoreStandIn extends Provider {
        static final Map<String, Key> KEYS = new HashMap<>();

        KeyStoreStandIn() {
            super("AndroidKeyStore", "1", "Android key store stand-in");
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }

        public static final class Generator extends KeyGeneratorSpi {
            private String alias;

            @Override protected void engineInit(SecureRandom random) { }
            @Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
                alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
            }
            @Override protected void engineInit(int size, SecureRandom random) { }
            @Override protected SecretKey engineGenerateKey() {
                SecretKey key = new SecretKeySpec(new byte[16], "AES");
                KEYS.put(alias, key);
                return key;
            }
        }

        public static final class Store extends KeyStoreSpi {
            @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
            @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
            @Override public Certificate engineGetCertificate(String alias) { return null; }
            @Override public Date engineGetCreationDate(String alias) { return null; }
            @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
            @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { }
            @Override public void engineSetCertificateEntry(String alias, Certificate cert) { }
            @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
            @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
            @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
            @Override public int engineSize() { return KEYS.size(); }
            @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
            @Override public boolean engineIsCertificateEntry(String alias) { return false; }
            @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
            @Override public void engineStore(OutputStream stream, char[] password) { }
            @Override public void engineLoad(InputStream stream, char[] password) { }
        }
    }

    /** The phone's state changes as Android broadcasts it. */
    private void phone(int state) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }
}
