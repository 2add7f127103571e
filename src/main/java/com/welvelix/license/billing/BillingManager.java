/*
 * Wraps a Play Billing client to query product prices, owned purchases and single products, and
 * turns purchase results into PurchaseListener calls. clientState tracks the connection setup.
 * queryPrice and the pending and singleSku fields let requests made before setup finishes wait.
 * SetupListener replays those requests once setup succeeds, or reports errors when it fails.
 * Purchase results arrive through purchasesUpdatedListener, which checks the signature before
 * passing a purchase on.
 */
package com.welvelix.license.billing;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.welvelix.common.ThLogger;
import com.welvelix.license.model.LicenseModel;
import com.welvelix.license.model.PriceInfo;
import com.welvelix.license.billing.history.PurchaseHistory;
import com.welvelix.license.billing.purchase.SignatureVerifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class BillingManager {
    public static final ThLogger logger = ThLogger.getLogger(ThLogger.decodeString("2E0E0D27300902150003083A15"));
    public BillingClient billingClient;
    public Context context;
    public PurchaseListener purchaseListener;
    public String publicKey;
    public ProductPriceListener pendingPriceListener;
    public PriceQueryListener pendingInventoryListener;
    /**
     * Product list for a price query that SetupListener runs after setup succeeds; SetupListener
     * does not clear it or pendingPriceListener.
     */
    public List<LicenseModel.CodedItem> pendingQueryProducts;
    /**
     * Countries where Play Billing is not offered; none are set, so setup is always tried.
     */
    public List<String> playBillingRegions;
    /**
     * Marked volatile because the setup callback writes it while queryPrice reads it, possibly on
     * another thread.
     */
    public volatile ClientState clientState = ClientState.Inited;
    Purchase pendingPurchase;
    ConsumeCallback pendingConsumeCallback;
    private SignatureVerifier signatureVerifier;
    String singleSku;
    int singleSkuType;
    ProductQueryCallback singleSkuCallback;
    /**
     * A stored purchaseListener hears exactly one outcome and is then cleared, so each new
     * purchase flow must set it again.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public final void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
            BillingManager.logger.debug("PurchasesUpdatedListener responseCode: " + responseCode);

            if (responseCode == 0 && purchases != null) {
                Purchase purchase = null;
                // Only the first purchase in the list is passed on; an empty list counts as a
                // failure with code 6.
                if (purchases.size() > 0) {
                    purchase = purchases.get(0);
                }

                if (BillingManager.this.purchaseListener != null) {
                    if (purchase != null) {
                        // The JSON and signature are checked by a verifier built from the
                        // constructor's key; a failed check calls onFailure with the response
                        // code, which is 0 at this point.
                        boolean isSigned = BillingManager.this.signatureVerifier.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature());
                        if (isSigned) {
                            BillingManager.this.purchaseListener.onPurchased(purchase);
                        } else {
                            BillingManager.logger.error("Got a purchase: " + purchase + "; but signature is bad. Skipping...");
                            BillingManager.this.purchaseListener.onFailure(responseCode);
                        }
                    } else {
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
        // Only the application context is kept, so the manager holds no reference to the caller's
        // context.
        this.context = context.getApplicationContext();
        this.signatureVerifier = new SignatureVerifier(context.getApplicationContext(), key);
        Context applicationContext = context.getApplicationContext();
        // Every purchase result from this client goes to purchasesUpdatedListener above.
        this.billingClient = BillingClient.newBuilder(applicationContext).setListener(purchasesUpdatedListener).build();
        this.clientState = ClientState.Inited;
        this.publicKey = publicKey;
    }

    /**
     * SetupListener calls this after issuing the single-SKU query.
     */
    public final void clearPendingQuery() {
        this.singleSku = null;
        this.singleSkuType = 0;
        this.singleSkuCallback = null;
    }

    public final void clearCallbacks() {
        this.pendingPurchase = null;
        this.pendingConsumeCallback = null;
    }

    public final void queryPrices(List<LicenseModel.CodedItem> productList, final ProductPriceListener listener) {
        List<String> subsProducts = new ArrayList<>();
        List<String> inAppProducts = new ArrayList<>();
        for (LicenseModel.CodedItem product : productList) {
            // Items with code ONE are queried as one-time products (inapp), and every other item
            // as a subscription (subs).
            if (product.getCode() == LicenseModel.ItemCodes.ONE) {
                inAppProducts.add(product.name);
            } else {
                subsProducts.add(product.name);
            }
        }

        List<SkuDetailsParams> skuDetailsList = new ArrayList<>();
        final List<SkuDetails> details = new ArrayList<>();

        SkuDetailsParams.Builder b = SkuDetailsParams.newBuilder();
        b.setSkusList(inAppProducts).setType("inapp");
        final SkuDetailsParams inAppParams = b.build();

        SkuDetailsParams.Builder b2 = SkuDetailsParams.newBuilder();
        b2.setSkusList(subsProducts).setType("subs");
        // Only the subs params go into the list; the inapp params start the chain, so inapp
        // results are gathered before subs results.
        skuDetailsList.add(b2.build());

        querySkuDetails(inAppParams, skuDetailsList, details, listener);
    }

    private void querySkuDetails(final SkuDetailsParams params, final List<SkuDetailsParams> skuDeatilsParamsList,
                                 final List<SkuDetails> detailsList, final ProductPriceListener listener) {
        if (billingClient == null) {
            listener.onError(BillingError.Misc);
            return;
        }

        // Chains the queries. Each successful response adds its details, takes the next params
        // from the front of the list and recurses, and the last response builds the price map. Any
        // non-zero response reports Misc and drops the results gathered so far.
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                if (responseCode != 0) {
                    listener.onError(BillingError.Misc);
                    return;
                }

                logger.debug("skuDetailsList :" + skuDetailsList.toString());
                detailsList.addAll(skuDetailsList);
                if (skuDeatilsParamsList.size() > 0) {
                    SkuDetailsParams next = skuDeatilsParamsList.get(0);
                    skuDeatilsParamsList.remove(0);
                    querySkuDetails(next, skuDeatilsParamsList, detailsList, listener);
                    return;
                }

                logger.debug("Get IAB SkuDetailInfos count: " + detailsList.size());
                Map<String, PriceInfo.InAppProduct> prices = new ArrayMap<>();

                PriceInfo.InAppProduct entry;
                for (SkuDetails skuDetails : detailsList) {
                    entry = new PriceInfo.InAppProduct();
                    entry.price = skuDetails.getPrice();
                    // Converts micros to currency units: 990000 micros gives 0.99.
                    entry.amount = skuDetails.getPriceAmountMicros() / 1000000.0;
                    entry.currencyCode = skuDetails.getPriceCurrencyCode();
                    // Details without a SKU are skipped, and a repeated SKU overwrites the earlier
                    // entry.
                    if (!TextUtils.isEmpty(skuDetails.getSku())) {
                        prices.put(skuDetails.getSku(), entry);
                    }
                }
                listener.onResult(prices);
            }
        });
    }

    public final void queryPrice(final PriceQueryListener listener) {
        // SetupFailed and Disposed fail at once. Inited and SettingUp park the listener until
        // SetupListener runs it, and a later call replaces any parked listener.
        if (clientState== ClientState.SetupFailed || clientState  == ClientState.Disposed) {
            logger.error("queryPrice failed, mIabClientState: " + clientState );
            listener.onError(BillingError.Misc);
        } else if (clientState == ClientState.Inited || clientState == ClientState.SettingUp) {
            logger.debug("IabHelper is not setup, do query after setup complete");
            this.pendingInventoryListener = listener;
        } else if(clientState == BillingManager.ClientState.SetupSucceeded){
            this.queryPriceAfterSetup(listener);
        }
    }

    final void queryPriceAfterSetup(final PriceQueryListener listener) {
        if (this.billingClient == null) {
            listener.onError(BillingError.Misc);
            return;
        }

        List<Purchase> inappPurchaseList;
        List<Purchase> subsPurchaseList;

        // queryPurchases returns its result directly. inapp is read first, then subs, and a
        // failure in either is reported as onResult(null), not onError.
        Purchase.PurchasesResult a1 = this.billingClient.queryPurchases("inapp");
        if (a1.getResponseCode() != 0 || a1.getPurchasesList() == null) {// 获取失败
            listener.onResult((PurchaseHistory) null);
            return;
        }

        inappPurchaseList = a1.getPurchasesList();

        Purchase.PurchasesResult a2 = this.billingClient.queryPurchases("subs");
        if (a2.getResponseCode() != 0 || a2.getPurchasesList() == null) {// 获取失败
            listener.onResult((PurchaseHistory) null);
            return;
        }

        subsPurchaseList = a2.getPurchasesList();

        // Reached only when both lists were read successfully.
        PurchaseHistory purchaseHistory = new PurchaseHistory(inappPurchaseList,subsPurchaseList);
        listener.onResult(purchaseHistory);
    }

    public interface PurchaseListener {
        void onPurchased(Purchase purchase);

        void onFailure(int responseCode);
    }

    public interface PriceQueryListener {
        void onResult(PurchaseHistory history);

        void onError(BillingError error);
    }

    public interface ConsumeCallback {
        void onConsumed(int responseCode, Purchase purchase);
    }

    public interface ProductPriceListener {
        void onResult(Map<String, PriceInfo.InAppProduct> prices);

        void onError(BillingError error);
    }

    public interface ProductQueryCallback {
        void onResult(PriceInfo.InAppProduct price);

        void onError(BillingError error);
    }

    public enum BillingError {
        ServiceUnavailable,
        BillingUnavailable,
        Misc
    }

    /**
     * queryPrice treats Inited and SettingUp as still waiting, and SetupFailed and Disposed as
     * final; SetupListener moves the state to SetupSucceeded or SetupFailed.
     */
    public enum ClientState {
        Inited,
        SettingUp,
        SetupFailed,
        SetupSucceeded,
        Disposed
    }
}
