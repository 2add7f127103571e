package com.android.billingclient.api;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.Collections;

/** Test-only: the user pays on the store's purchase sheet, and the store signs the purchase. */
public final class PlayBillingForTests {

    private PlayBillingForTests() {
    }

    /** The next purchase sheet ends with this purchase, as when the user pays. */
    public static void payWith(final Purchase purchase) {
        BillingClient.purchaseSheet = (params, listener) ->
                listener.onPurchasesUpdated(BillingClient.OK, Collections.singletonList(purchase));
    }

    /** A purchase of the SKU, signed as the store signs it with the app's licence key. */
    public static Purchase signedPurchase(PrivateKey storeKey, String sku, String orderId, String token) throws Exception {
        String json = new JSONObject().put("orderId", orderId).put("packageName", "dcmobile.welvelix.launcher")
                .put("productId", sku).put("purchaseState", 0).put("purchaseToken", token).toString();
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(storeKey);
        signature.update(json.getBytes(StandardCharsets.UTF_8));
        return new Purchase(json, Base64.getEncoder().encodeToString(signature.sign()));
    }
}
