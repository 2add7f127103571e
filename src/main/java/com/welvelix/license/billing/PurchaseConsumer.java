package com.welvelix.license.billing;

import com.android.billingclient.api.f;
import com.android.billingclient.api.h;

/**
 * Holds the callback and purchase for the consume call SetupListener makes after setup.
 */
final class PurchaseConsumer implements f {
    final BillingManager manager;
    final BillingManager.ConsumeCallback consumeCallback;
    final h purchase;

    PurchaseConsumer(BillingManager manager, BillingManager.ConsumeCallback consumeCallback, h purchase) {
        this.manager = manager;
        this.consumeCallback = consumeCallback;
        this.purchase = purchase;
    }

}
