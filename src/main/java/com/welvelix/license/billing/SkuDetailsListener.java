/*
 * Turns the response to a single-SKU details query into one PriceInfo.InAppProduct for a
 * ProductQueryCallback; SetupListener creates it when it replays a waiting single-SKU request.
 */
package com.welvelix.license.billing;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.welvelix.license.model.PriceInfo;

import java.util.List;

final class SkuDetailsListener implements SkuDetailsResponseListener {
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
    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
        BillingManager.logger.debug("skuDetailsList :" + skuDetailsList.toString());

        SkuDetails skuDetails = null;
        // Only the first entry is used; a non-zero code or an empty list reports Misc instead of a
        // price.
        if (responseCode == 0 && skuDetailsList.size() > 0) {
            skuDetails = skuDetailsList.get(0);
        }
        if (skuDetails == null) {
            BillingManager.BillingError misc = BillingManager.BillingError.Misc;
            callback.onError(misc);
        } else {
            BillingManager.logger.debug("Get InAppBilling SkuDetailInfo: " + skuDetails.toString());
            PriceInfo.InAppProduct price = new PriceInfo.InAppProduct();
            price.price = skuDetails.getPrice();
            // Converts micros to currency units, e.g. 4990000 becomes 4.99.
            price.amount = skuDetails.getPriceAmountMicros() / 1000000.0;
            price.currencyCode = skuDetails.getPriceCurrencyCode();
            callback.onResult(price);
        }
    }

}
