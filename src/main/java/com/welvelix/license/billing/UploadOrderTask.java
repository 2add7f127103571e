package com.welvelix.license.billing;

import android.net.Uri;
import android.text.TextUtils;

import com.welvelix.common.ThLogger;
import com.welvelix.common.util.IoUtils;
import com.welvelix.license.model.PaymentChannel;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reports a purchase to the order server: a form POST of the payment channel, product and
 * purchase token, with the auth token as its Authorization header. If the server can't be
 * reached or refuses it, the order is marked as still to be synced.
 */
public final class UploadOrderTask implements Runnable {
    private static final ThLogger LOG = ThLogger.getLogger("UploadOrderTask");

    private final LicenseStore store;
    private final String serverUrl;
    private final PaymentChannel channel;
    private final String productId;
    private final String purchaseToken;
    private final String authToken;

    public UploadOrderTask(LicenseStore store, String serverUrl, PaymentChannel channel, String productId,
                           String purchaseToken, String authToken) {
        this.store = store;
        this.serverUrl = serverUrl;
        this.channel = channel;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.authToken = authToken;
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(serverUrl)) {
            LOG.warn("No order server, the order stays to be synced");
            store.setSyncPending(true);
            return;
        }
        String form = new Uri.Builder()
                .appendQueryParameter("package_name", store.context.getPackageName())
                .appendQueryParameter("payment_channel", channel.key)
                .appendQueryParameter("product_id", productId)
                .appendQueryParameter("purchase_token", purchaseToken)
                .build().getEncodedQuery();
        HttpURLConnection conn = null;
        OutputStream os = null;
        try {
            conn = (HttpURLConnection) new URL(serverUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (!TextUtils.isEmpty(authToken)) {
                conn.setRequestProperty("Authorization", authToken);
            }
            os = conn.getOutputStream();
            os.write(form.getBytes(StandardCharsets.UTF_8));
            int code = conn.getResponseCode();
            LOG.info("Upload order, response code: " + code);
            if (code / 100 != 2) {
                store.setSyncPending(true);
            }
        } catch (IOException e) {
            LOG.error("Upload order failed", e);
            store.setSyncPending(true);
        } finally {
            IoUtils.closeQuietly(os);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
