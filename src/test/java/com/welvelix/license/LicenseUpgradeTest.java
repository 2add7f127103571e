package com.welvelix.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.PlayBillingForTests;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.welvelix.license.billing.LicenseController;
import com.welvelix.license.ui.activity.LicenseUpgradeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.List;

/** The Pro upgrade screen for a user who has not paid: the billing stand-in answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class LicenseUpgradeTest {

    static LicenseUpgradeActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        LicenseUpgradeActivity screen = Robolectric.buildActivity(LicenseUpgradeActivity.class,
                new Intent(app, LicenseUpgradeActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    static void click(LicenseUpgradeActivity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void theScreenShowsThePriceAndNothingIsBoughtWithoutPaying() throws Exception {
        LicenseUpgradeActivity screen = start();
        assertEquals("Launcher Pro", ((TextView) screen.findViewById(R.id.tv_pro_title)).getText().toString());
        // The store's $4.99, shown at the start's discount of a half off $9.98.
        assertEquals("$4.99", ((TextView) screen.findViewById(R.id.tv_price)).getText().toString());
        TextView original = screen.findViewById(R.id.tv_original_price);
        assertEquals("$9.98", original.getText().toString());
        assertTrue((original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_restore_pro).getVisibility());

        ConnectivityManager connectivity = screen.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(screen, R.id.btn_get_upgrade_pro);
        assertEquals(screen.getString(R.string.msg_network_error), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // The user backs out of the store's purchase sheet.
        click(screen, R.id.btn_get_upgrade_pro);
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("ProLicenseUpgradedDialogFragment"));
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("loading_for_purchase_iab_pro"));
        assertTrue(screen.findViewById(R.id.btn_get_upgrade_pro).isEnabled());
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(screen).events;
        Pair<String, Bundle> result = events.get(events.size() - 1);
        assertEquals("iab_inapp_pay_result", result.first);
        assertEquals("1", result.second.getString("reason"));

        click(screen, R.id.tv_restore_pro);
        assertEquals(screen.getString(R.string.toast_no_pro_purchased), ShadowToast.getTextOfLatestToast());

        // A purchase the app can't verify (the sources hold no licence key) gives no Pro.
        PlayBillingForTests.payWith(PlayBillingForTests.signedPurchase(
                KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate(), "pro_lifetime", "GPA.1", "token"));
        click(screen, R.id.btn_get_upgrade_pro);
        assertEquals(screen.getString(R.string.pay_failed) + " (0)", ShadowToast.getTextOfLatestToast());
        assertFalse(LicenseController.getInstance(screen).isPro());
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("ProLicenseUpgradedDialogFragment"));
    }
}
