/*
 * Receives the Play Billing setup result for a BillingManager and acts on the requests that waited
 * for it. On success it marks the manager SetupSucceeded. It then runs, in order, the single-SKU
 * price query, the multi-product price query, the owned-purchases query and the queued consume,
 * each only if its fields are set. On failure it marks the manager SetupFailed and sends an error
 * to the waiting callbacks.
 */
package com.welvelix.license.billing;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.welvelix.license.model.PriceInfo;

import java.util.ArrayList;
import java.util.List;

public final class SetupListener implements BillingClientStateListener {
    final BillingManager manager;

    public SetupListener(BillingManager manager) {
        this.manager = manager;
    }

    /**
     * 这个方法会在准备设置完成或者出错的时候回调
     *
     * @param responseCode 0为成功, 其他为异常
     */
    @Override
    public final void onBillingSetupFinished(int responseCode) {
        // IAB准备设置结果
        BillingManager.logger.info("Setup finished.");
        // On failure only the single-SKU callback and the stored price listener are told. The
        // single-SKU, product list and purchase requests are left in place.
        if (responseCode != 0) {
            BillingManager.logger.error("Problem setting up in-app billing: " + responseCode);
            this.manager.clientState = BillingManager.ClientState.SetupFailed;
            // Code 3 maps to BillingUnavailable, code 2 to ServiceUnavailable, and any other
            // non-zero code to Misc.
            BillingManager.BillingError error = responseCode == 3
                    ? BillingManager.BillingError.BillingUnavailable :
                    responseCode == 2 ? BillingManager.BillingError.ServiceUnavailable
                            : BillingManager.BillingError.Misc;
            if (this.manager.singleSku != null && this.manager.singleSkuCallback != null) {
                BillingManager.ProductQueryCallback callback = this.manager.singleSkuCallback;
                callback.onError(error);
            }

            if (this.manager.pendingInventoryListener != null) {
                manager.pendingInventoryListener.onError(error);
            }
            return;
        }

        // Returning here leaves clientState unchanged and every queued request waiting.
        if (manager.billingClient == null) {
            return;// 如果IabHelper为null, 直接返回
        }

        this.manager.clientState = BillingManager.ClientState.SetupSucceeded;
        if (this.manager.singleSku != null && this.manager.singleSkuCallback != null) {
            BillingManager.logger.debug("To Query Single Iab Product Price");
            if (manager.billingClient == null) {
                BillingManager.BillingError misc = BillingManager.BillingError.Misc;
                this.manager.singleSkuCallback.onError(misc);
            } else {
                // A singleSkuType equal to SkuType.SUBS queries subscriptions; any other value
                // queries one-time products.
                String skuType = this.manager.singleSkuType == PriceInfo.SkuType.SUBS ? "subs" : "inapp";
                List<String> skuList = new ArrayList<>();
                skuList.add(this.manager.singleSku);
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(skuType);
                // The listener takes the callback and SKU values now, because clearPendingQuery
                // below resets the manager's fields and the response may arrive later.
                this.manager.billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsListener(this.manager,
                        this.manager.singleSkuCallback, this.manager.singleSku, this.manager.singleSkuType));
            }
            this.manager.clearPendingQuery();
        }

        if (this.manager.pendingQueryProducts != null && this.manager.pendingPriceListener != null) {
            BillingManager.logger.debug("To Query Multiple Iab Products Price");
            this.manager.queryPrices(this.manager.pendingQueryProducts, this.manager.pendingPriceListener);
        }

        if (this.manager.pendingInventoryListener != null) {
            // The listener is cleared only after the query, because queryPriceAfterSetup gets the
            // stored listener and reports its result before returning.
            manager.queryPriceAfterSetup(manager.pendingInventoryListener);
            manager.pendingInventoryListener = null;
        }

        if (this.manager.pendingPurchase != null && this.manager.pendingConsumeCallback != null) {
            PurchaseConsumer consumer = new PurchaseConsumer(this.manager,
                    this.manager.pendingConsumeCallback, manager.pendingPurchase);
            // The consume uses the stored token, and clearCallbacks then drops the queued purchase
            // so a later setup does not consume it again.
            this.manager.billingClient.consumeAsync(this.manager.pendingPurchase.getPurchaseToken(), consumer);
            this.manager.clearCallbacks();
        }

    }

    @Override
    public final void onBillingServiceDisconnected() {
        BillingManager.logger.debug("The BillingService is Disconnected.");
    }
}
