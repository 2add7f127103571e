package com.welvelix.license.billing;

import com.android.billingclient.api.d_2;
import com.android.billingclient.api.k;
import com.welvelix.license.model.PriceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the setup result and replays the requests BillingManager stored while setup was
 * pending.
 */
public final class SetupListener implements d_2 {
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
    public final void a(int responseCode) {
        // IAB准备设置结果
        BillingManager.LOG.info("Setup finished.");
        // On failure only the stored price listener is told. The single-SKU, product list and
        // purchase requests are left in place.
        if (responseCode != 0) {
            BillingManager.LOG.error("Problem setting up in-app billing: " + responseCode);
            this.manager.state = BillingManager.ClientState.SetupFailed;
            BillingManager.BillingError error = responseCode == 3
                    ? BillingManager.BillingError.BillingUnavailable :
                    responseCode == 2 ? BillingManager.BillingError.ServiceUnavailable
                            : BillingManager.BillingError.Misc;
            if (this.manager.singleSku != null && this.manager.singleSkuCallback != null) {
                BillingManager.ProductQueryCallback callback = this.manager.singleSkuCallback;
            }

            if (this.manager.priceListener != null) {
                manager.priceListener.onError(error);
            }
            return;
        }

        // Returns without changing state, so stored requests stay queued.
        if (manager.billingClient == null) {
            return;// 如果IabHelper为null, 直接返回
        }

        // Set before the replays, so queryPrice calls made from callbacks run at once instead of
        // being queued again.
        this.manager.state = BillingManager.ClientState.SetupSucceeded;
        if (this.manager.singleSku != null && this.manager.singleSkuCallback != null) {
            BillingManager.LOG.debug("To Query Single Iab Product Price");
            if (manager.billingClient == null) {
                BillingManager.BillingError misc = BillingManager.BillingError.Misc;
            } else {
                String skuType = this.manager.singleSkuType == PriceInfo.SkuType.SUBS ? "subs" : "inapp";
                List<String> skuList = new ArrayList<>();
                skuList.add(this.manager.singleSku);
                k.a_2 params = k.a();
                params.a(skuList).a(skuType);
                this.manager.billingClient.a(params.a, new SkuDetailsListener(this.manager,
                        this.manager.singleSkuCallback, this.manager.singleSku, this.manager.singleSkuType));
            }
            // Cleared so a later setup result does not repeat the query.
            this.manager.clearSingleSku();
        }

        if (this.manager.productList != null && this.manager.multiPriceListener != null) {
            BillingManager.LOG.debug("To Query Multiple Iab Products Price");
            // The product list and its listener are not cleared, so another successful setup
            // queries them again.
            this.manager.queryPrices(this.manager.productList, this.manager.multiPriceListener);
        }

        if (this.manager.priceListener != null) {
            manager.queryPriceAfterSetup(manager.priceListener);
            // Cleared after use so the history query runs only once.
            manager.priceListener = null;
        }

        if (this.manager.pendingPurchase != null && this.manager.pendingConsumeCallback != null) {
            PurchaseConsumer consumer = new PurchaseConsumer(this.manager,
                    this.manager.pendingConsumeCallback, manager.pendingPurchase);
            this.manager.billingClient.a(this.manager.pendingPurchase.c(), consumer);
            this.manager.clearPendingPurchase();
        }

    }

    @Override
    public final void a() {
        // A disconnect is only logged, and the state is left unchanged.
        BillingManager.LOG.debug("The BillingService is Disconnected.");
    }
}
