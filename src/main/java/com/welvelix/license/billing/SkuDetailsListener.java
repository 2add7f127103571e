package com.welvelix.license.billing;

import com.android.billingclient.api.j;
import com.android.billingclient.api.l;
import com.welvelix.license.model.PriceInfo;

import java.util.List;

/**
 * Handles the single-SKU query issued after setup. Only the first detail of a response with code 0
 * is used.
 */
final class SkuDetailsListener implements l {
    final BillingManager manager;
    final BillingManager.ProductQueryCallback callback;
    final String sku;
    final int skuType;

    SkuDetailsListener(BillingManager manager, BillingManager.ProductQueryCallback callback, String sku, int skuType) {
        this.manager = manager;
        this.callback = callback;
        this.sku = sku;
        this.skuType = skuType;
    }

    @Override
    public void a(int responseCode, List<j> skuDetailsList) {
        BillingManager.LOG.debug("skuDetailsList :" + skuDetailsList.toString());

        j skuDetails = null;
        if (responseCode == 0 && skuDetailsList.size() > 0) {
            skuDetails = skuDetailsList.get(0);
        }
        if (skuDetails == null) {
            BillingManager.BillingError misc = BillingManager.BillingError.Misc;
        } else {
            BillingManager.LOG.debug("Get InAppBilling SkuDetailInfo: " + skuDetails.toString());
            PriceInfo.SkuPrice price = new PriceInfo.SkuPrice();
            price.price = skuDetails.c();
            // Long division drops the fraction: 4,990,000 becomes 4.
            price.amount = skuDetails.b() / 1000000L;
        }
    }

}
