package com.welvelix.license.billing.history;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * The purchases the store says this user owns: the in-app ones, which the Pro upgrade applies,
 * and the subscriptions.
 */
public final class PurchaseHistory {
    public final List<Purchase> purchases;
    public final List<Purchase> subsPurchases;

    public PurchaseHistory(List<Purchase> inappPurchases, List<Purchase> subsPurchases) {
        this.purchases = inappPurchases;
        this.subsPurchases = subsPurchases;
    }
}
