/*
 * Adapts a consume response into a BillingManager.ConsumeCallback and hands back the Purchase
 * captured at creation instead of the token the client returns; SetupListener uses it to consume a
 * purchase queued before setup finished.
 */
package com.welvelix.license.billing;

import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;

final class PurchaseConsumer implements ConsumeResponseListener {
    final BillingManager manager;
    final BillingManager.ConsumeCallback consumeCallback;
    final Purchase purchase;

    PurchaseConsumer(BillingManager manager, BillingManager.ConsumeCallback consumeCallback, Purchase purchase) {
        this.manager = manager;
        this.consumeCallback = consumeCallback;
        this.purchase = purchase;
    }

    @Override
    public void onConsumeResponse(int responseCode, String purchaseToken) {
        consumeCallback.onConsumed(responseCode, purchase);
    }

}
