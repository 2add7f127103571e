package com.velvotra.director;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ToggleItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import dcmobile.welvelix.launcher.R;
import support.HeldActivityHolder;

@RunWith(RobolectricTestRunner.class)
public class AdsDebugTest {

    @Test
    public void theDebugScreenSavesItsSwitchesAndShowsTheAdState() {
        Application app = RuntimeEnvironment.getApplication();
        AdsDebugActivity debug = Robolectric.buildActivity(AdsDebugActivity.class,
                new Intent(app, AdsDebugActivity.class)).setup().get();
        assertSame(debug, HeldActivityHolder.getInstance().heldActivity);
        TextView status = debug.findViewById(R.id.ad_load_status_view);
        assertTrue(status.getText().toString().startsWith("Native Ad: false, Interstitial Ad: false, Rewarded Ad: false, Refresh Time: "));

        ThinkList list = debug.findViewById(R.id.tlv_diagnostic);
        // Row 1 is "Enable Ads" (on by default), row 6 "Ad Log" (off).
        ToggleItem enableAds = (ToggleItem) list.getChildAt(1);
        ToggleItem adLog = (ToggleItem) list.getChildAt(6);
        enableAds.performClick();
        adLog.performClick();
        SharedPreferences config = app.getSharedPreferences("ad_config", 0);
        assertFalse(config.getBoolean("is_ads_enabled", true));
        assertTrue(config.getBoolean("is_ad_log_enabled", false));

        // The status line is refreshed every second.
        status.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        long deadline = System.currentTimeMillis() + 5_000;
        while (status.getText().length() == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(status.getText().toString().startsWith("Native Ad: false"));

        // The ads director is not initialized here, so its show-ad rows say so.
        list.getChildAt(list.getChildCount() - 2).performClick();
        assertEquals("Ads are not initialized", ShadowToast.getTextOfLatestToast());
        debug.finish();
    }

    @Test
    public void theHeldActivityAndTheNetworkReceiverRunFromTheManifest() {
        Application app = RuntimeEnvironment.getApplication();
        EmptyHeldActivity held = Robolectric.buildActivity(EmptyHeldActivity.class,
                new Intent(app, EmptyHeldActivity.class)).create().get();
        assertTrue(held.isFinishing());
        assertTrue(HeldActivityHolder.getInstance().heldActivity != null);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getBroadcastReceiver() instanceof AdsNetworkChangeReceiver
                        && r.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION)));
    }
}
