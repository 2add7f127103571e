package com.welvelix.license.billing;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.android.billingclient.api.b_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.android.billingclient.api.j;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.welvelix.common.ThLogger;
import com.welvelix.license.model.PriceInfo;
import com.welvelix.license.billing.model.ProductCatalog;
import com.welvelix.license.billing.purchase.PurchaseHistory;
import com.welvelix.license.billing.purchase.SignatureVerifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Requests made before setup finishes are stored here and replayed by SetupListener once setup
 * finishes. Those are the single SKU, the product list with its price listener, the price
 * listener, and the pending purchase.
 */
public final class BillingManager {
    public static final ThLogger LOG = ThLogger.getLogger(ThLogger.decodeString("2E0E0D27300902150003083A15"));
    public b_2 billingClient;
    public Context appContext;
    public PurchaseListener purchaseListener;
    public String publicKey;
    public ProductPriceListener multiPriceListener;
    public PriceQueryListener priceListener;
    public List<ProductCatalog.CodedItem> productList;
    /**
     * Written from the setup callback and read by callers, so it is volatile.
     */
    public volatile ClientState state = ClientState.Inited;
    h pendingPurchase;
    ConsumeCallback pendingConsumeCallback;
    private SignatureVerifier signatureVerifier;
    String singleSku;
    int singleSkuType;
    ProductQueryCallback singleSkuCallback;
    /**
     * Only the first purchase in the list is used. The purchase listener is one-shot and is
     * cleared after any result. Results that arrive with no listener set are dropped.
     */
    private i purchasesUpdatedListener = new i() {
        @Override
        public final void a(int responseCode, List<h> purchases) {
            BillingManager.LOG.debug("PurchasesUpdatedListener responseCode: " + responseCode);

            if (responseCode == 0 && purchases != null) {
                h purchase = null;
                if (purchases.size() > 0) {
                    purchase = purchases.get(0);
                }

                if (BillingManager.this.purchaseListener != null) {
                    if (purchase != null) {
                        // A purchase reaches onPurchased only after the signature verifier accepts
                        // it.
                        boolean isSigned = BillingManager.this.signatureVerifier.verifyPurchase(purchase.a, purchase.b);
                        if (isSigned) {
                            BillingManager.this.purchaseListener.onPurchased(purchase);
                        } else {
                            BillingManager.LOG.error("Got a purchase: " + purchase + "; but signature is bad. Skipping...");
                            BillingManager.this.purchaseListener.onFailure(responseCode);
                        }
                    } else {
                        // A success code with an empty list is reported as failure code 6.
                        BillingManager.this.purchaseListener.onFailure(6);
                    }
                    BillingManager.this.purchaseListener = null;
                }
            } else if (BillingManager.this.purchaseListener != null) {
                BillingManager.this.purchaseListener.onFailure(responseCode);
                BillingManager.this.purchaseListener = null;
            }
        }
    };

    public BillingManager(Context context, String key, String publicKey) {
        // Keeps only the application context, so the manager holds no Activity.
        this.appContext = context.getApplicationContext();
        this.signatureVerifier = new SignatureVerifier(context.getApplicationContext(), key);
        Context applicationContext = context.getApplicationContext();
        b_2.a_2 local = new b_2.a_2(applicationContext, (byte) 0);
        local.b = purchasesUpdatedListener;
        if (local.a == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        } else if (local.b == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        } else {
            this.billingClient = new c_2(local.a, local.b);
            // Setup is not started here. The state stays Inited until setup runs.
            this.state = ClientState.Inited;
            this.publicKey = publicKey;
        }
    }

    public final void clearSingleSku() {
        this.singleSku = null;
        this.singleSkuType = 0;
        this.singleSkuCallback = null;
    }

    public final void clearPendingPurchase() {
        this.pendingPurchase = null;
        this.pendingConsumeCallback = null;
    }

    /**
     * ItemCodes.ONE products are queried as "inapp" and all others as "subs". The in-app query
     * runs first, and the subs query is chained from its callback.
     */
    public final void queryPrices(List<ProductCatalog.CodedItem> productList, final ProductPriceListener listener) {
        List<String> subsProducts = new ArrayList<>();
        List<String> inAppProducts = new ArrayList<>();
        for (ProductCatalog.CodedItem product : productList) {
            if (product.getCode() == ProductCatalog.ItemCodes.ONE) {
                inAppProducts.add(product.name);
            } else {
                subsProducts.add(product.name);
            }
        }

        List<k> skuDetailsList = new ArrayList<>();
        final List<j> details = new ArrayList<>();

        k.a_2 b = k.a();
        b.a(inAppProducts).a("inapp");
        final k inAppParams = b.a;

        k.a_2 b2 = k.a();
        b2.a(subsProducts).a("subs");
        skuDetailsList.add(b2.a);

        querySkuDetails(inAppParams, skuDetailsList, details, listener);
    }

    /**
     * The queue list is consumed one entry per callback, and details accumulate across calls. Any
     * non-zero response ends the whole chain with Misc, dropping earlier results.
     */
    private void querySkuDetails(final k params, final List<k> skuDeatilsParamsList,
                                 final List<j> detailsList, final ProductPriceListener listener) {
        if (billingClient == null) {
            listener.onError(BillingError.Misc);
            return;
        }

        billingClient.a(params, new l() {
            @Override
            public void a(int responseCode, List<j> skuDetailsList) {
                if (responseCode != 0) {
                    listener.onError(BillingError.Misc);
                    return;
                }

                LOG.debug("skuDetailsList :" + skuDetailsList.toString());
                detailsList.addAll(skuDetailsList);
                if (skuDeatilsParamsList.size() > 0) {
                    k next = skuDeatilsParamsList.get(0);
                    skuDeatilsParamsList.remove(0);
                    querySkuDetails(next, skuDeatilsParamsList, detailsList, listener);
                    return;
                }

                LOG.debug("Get IAB SkuDetailInfos count: " + detailsList.size());
                Map<String, PriceInfo.SkuPrice> prices = new ArrayMap<>();

                PriceInfo.SkuPrice entry;
                for (j skuDetails : detailsList) {
                    entry = new PriceInfo.SkuPrice();
                    entry.price = skuDetails.c();
                    // Long division drops the fraction: 4,990,000 becomes 4.
                    entry.amount = skuDetails.b() / 1000000L;
                    // Details with an empty id are skipped. A repeated id overwrites the earlier
                    // entry.
                    if (!TextUtils.isEmpty(skuDetails.a())) {
                        prices.put(skuDetails.a(), entry);
                    }
                }
                listener.onResult(prices);
            }
        });
    }

    /**
     * Failed or disposed reports an error at once. Before setup only the latest listener is
     * stored, for SetupListener to run.
     */
    public final void queryPrice(final PriceQueryListener listener) {
        if (state== ClientState.SetupFailed || state  == ClientState.Disposed) {
            LOG.error("queryPrice failed, mIabClientState: " + state );
            listener.onError(BillingError.Misc);
        } else if (state == ClientState.Inited || state == ClientState.SettingUp) {
            LOG.debug("IabHelper is not setup, do query after setup complete");
            this.priceListener = listener;
        } else if(state == BillingManager.ClientState.SetupSucceeded){
            this.queryPriceAfterSetup(listener);
        }
    }

    /**
     * Runs synchronously for "inapp" then "subs". A failure on either is reported as
     * onResult(null), not onError.
     */
    final void queryPriceAfterSetup(final PriceQueryListener listener) {
        if (this.billingClient == null) {
            listener.onError(BillingError.Misc);
            return;
        }

        List<h> inappPurchaseList;
        List<h> subsPurchaseList;

        h.a_2 a1 = this.billingClient.a("inapp");
        if (a1.b != 0 || a1.a == null) {// 获取失败
            listener.onResult((PurchaseHistory) null);
            return;
        }

        inappPurchaseList = a1.a;

        h.a_2 a2 = this.billingClient.a("subs");
        if (a2.b != 0 || a2.a == null) {// 获取失败
            listener.onResult((PurchaseHistory) null);
            return;
        }

        subsPurchaseList = a2.a;

        PurchaseHistory purchaseHistory = new PurchaseHistory(inappPurchaseList,subsPurchaseList);
        listener.onResult(purchaseHistory);
    }

    public interface PurchaseListener {
        void onPurchased(h purchase);

        void onFailure(int responseCode);
    }

    public interface PriceQueryListener {
        void onResult(PurchaseHistory history);

        void onError(BillingError error);
    }

    public interface ConsumeCallback {
    }

    public interface ProductPriceListener {
        void onResult(Map<String, PriceInfo.SkuPrice> prices);

        void onError(BillingError error);
    }

    public interface ProductQueryCallback {
    }

    /**
     * SetupListener maps setup code 3 to BillingUnavailable, 2 to ServiceUnavailable, and anything
     * else to Misc.
     */
    public enum BillingError {
        ServiceUnavailable,
        BillingUnavailable,
        Misc
    }

    public enum ClientState {
        Inited,
        SettingUp,
        SetupFailed,
        SetupSucceeded,
        Disposed
    }
}
