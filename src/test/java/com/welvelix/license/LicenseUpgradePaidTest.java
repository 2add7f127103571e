package com.welvelix.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.PlayBillingForTests;
import com.android.launcher3.LauncherApplication;
import com.sun.net.httpserver.HttpServer;
import com.welvelix.license.billing.BillingInstance;
import com.welvelix.license.billing.LicenseController;
import com.welvelix.license.ui.activity.LicenseUpgradeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** A user who pays for Pro: the store signs the purchase with the app's licence key. */
@RunWith(RobolectricTestRunner.class)
public class LicenseUpgradePaidTest {

    private HttpServer server;

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void aPaidPurchaseMakesTheUserProAndReportsTheOrder() throws Exception {
        final BlockingQueue<String> orders = new ArrayBlockingQueue<>(4);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/order", exchange -> {
            orders.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        LauncherApplication.SERVER_SETTINGS.putString(RuntimeEnvironment.getApplication(), "order_server_url",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/order");
        // The app as its publisher builds it: with the licence key of its store listing.
        KeyPair storeKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        final BillingInstance.BillingManagerHolder config = BillingInstance.instance;
        final String licenseKey = Base64.encodeToString(storeKey.getPublic().getEncoded(), Base64.NO_WRAP);
        BillingInstance.instance = (BillingInstance.BillingManagerHolder) Proxy.newProxyInstance(
                config.getClass().getClassLoader(), new Class<?>[]{BillingInstance.BillingManagerHolder.class},
                (proxy, method, args) -> method.getName().equals("getKey") ? licenseKey : method.invoke(config, args));
        PlayBillingForTests.payWith(PlayBillingForTests.signedPurchase(storeKey.getPrivate(), "pro_lifetime", "GPA.1234", "token-1"));

        LicenseUpgradeActivity screen = LicenseUpgradeTest.start();
        assertFalse(LicenseController.getInstance(screen).isPro());
        LicenseUpgradeTest.click(screen, R.id.btn_get_upgrade_pro);
        DialogFragment upgraded = (DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("ProLicenseUpgradedDialogFragment");
        assertNotNull(upgraded);
        assertTrue(LicenseController.getInstance(screen).isPro());
        String order = orders.poll(10, TimeUnit.SECONDS);
        assertTrue(order, order.contains("payment_channel=play_inapp") && order.contains("product_id=pro_lifetime")
                && order.contains("purchase_token=token-1"));

        ((androidx.appcompat.app.AlertDialog) upgraded.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // Coming back, the screen shows the licence instead of the price.
        LicenseUpgradeActivity again = LicenseUpgradeTest.start();
        assertEquals(View.VISIBLE, again.findViewById(R.id.v_license_status).getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.btn_get_upgrade_pro).getVisibility());
    }
}
