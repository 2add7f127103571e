// Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing Library 1.x): no Play Store here, so it answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A Play Billing client with no Play Store behind it: it connects, lists every SKU asked for at
 * one price, owns no purchases, and its purchase sheet ends without a purchase (the user backs
 * out). Answers come on the main thread, as the library's do.
 */
public class BillingClient {

    static final int OK = 0;
    static final int USER_CANCELED = 1;

    /** What the purchase sheet answers once it is shown: the user backs out, nothing is bought. */
    interface PurchaseSheet {
        void show(BillingFlowParams params, PurchasesUpdatedListener listener);
    }

    static PurchaseSheet purchaseSheet = new PurchaseSheet() {
        @Override
        public void show(BillingFlowParams params, PurchasesUpdatedListener listener) {
            listener.onPurchasesUpdated(USER_CANCELED, null);
        }
    };

    final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(OK);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public int launchBillingFlow(Activity activity, final BillingFlowParams params) {
        main.post(new Runnable() {
            @Override
            public void run() {
                purchaseSheet.show(params, listener);
            }
        });
        return OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(OK, Collections.<Purchase>emptyList());
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.getSkuType())
                        .put("price", "$4.99").put("price_amount_micros", 4990000L)
                        .put("price_currency_code", "USD").toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(OK, details);
            }
        });
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // Nothing is owned, so there is nothing to consume.
                listener.onConsumeResponse(8, purchaseToken);
            }
        });
    }
}
