/*
 * Drives an in-app upgrade screen. When a view attaches it connects a BillingManager, then loads
 * the price of one Pro in-app product, launches the store purchase flow, and turns a new or
 * already owned purchase into a stored Pro license. loadPrice must succeed before purchase does
 * anything, because purchase stays silent until skuInfo is set. Price loading, purchase and
 * restore all end in applyInAppPurchase, which saves the order keys, starts an upload thread,
 * writes an encrypted license record and posts a change event. Billing callbacks update the UI
 * through the handler and first re-read the view, stopping if it has detached.
 */
package com.welvelix.license.ui.presenter;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.welvelix.common.ThLogger;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.crypto.DesCrypto;
import com.welvelix.common.ui.mvp.presenter.AbstractPresenter;
import com.welvelix.license.R;
import com.welvelix.license.billing.BillingInstance;
import com.welvelix.license.billing.BillingManager;
import com.welvelix.license.billing.LicenseController;
import com.welvelix.license.billing.LicenseStore;
import com.welvelix.license.billing.SetupListener;
import com.welvelix.license.billing.UploadOrderTask;
import com.welvelix.license.billing.history.PurchaseHistory;
import com.welvelix.license.model.LicenseKeys;
import com.welvelix.license.model.LicenseModel;
import com.welvelix.license.model.LicenseStatus;
import com.welvelix.license.model.LicenseType;
import com.welvelix.license.model.LicenseVariants;
import com.welvelix.license.model.PaymentChannel;
import com.welvelix.license.model.PriceInfo;
import com.welvelix.license.model.PurchaseSource;
import com.welvelix.license.ui.activity.LicenseUpgradeActivity;
import com.welvelix.license.ui.contract.LicenseUpgradeContract;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Presenter for the upgrade view. It keeps one BillingManager from onTakeView until onDestroy and
 * shares it across price loading, purchase and restore.
 */
public class LicenseUpgradePresenter extends AbstractPresenter<LicenseUpgradeContract.LicenseUpgradeView> implements LicenseUpgradeContract.PresenterContract {
    static final ThLogger logger = ThLogger.getLogger("LicenseUpgradePresenter");

    /**
     * Created without a Looper argument at the end of onTakeView, so it posts to the looper of the
     * thread that attached the view. Every billing callback routes its view updates through it.
     */
    Handler handler;
    BillingManager billingManager;
    LicenseController licenseManager;
    LicenseStore licenseStore;
    /**
     * Set only when a price load succeeds. purchase returns without doing anything while this is
     * null, and its value is passed to onInitInAppBillingSuccess as the product to buy.
     */
    PriceInfo skuInfo;

    @Override
    protected final void onResume() {
    }

    @Override
    protected final void onTakeView(LicenseUpgradeContract.LicenseUpgradeView mvpView) {
        LicenseUpgradeContract.LicenseUpgradeView view = (LicenseUpgradeContract.LicenseUpgradeView) mvpView;
        licenseManager = LicenseController.getInstance(view.getContext());
        licenseStore = LicenseStore.getInstance(view.getContext());
        // Key and channel come from BillingInstance and are both null when
        // BillingInstance.isAvailable() is false.
        billingManager = new BillingManager(view.getContext(),
                !BillingInstance.isAvailable() ? null : BillingInstance.instance.getKey(),
                BillingInstance.isAvailable() ? BillingInstance.instance.getChannel() : null);

        BillingManager manager = billingManager;
        // Setup starts only when the manager has a client. Moving to SettingUp first means a
        // loadPrice call made during setup is parked as a pending query instead of failing.
        if (manager.billingClient != null) {
            BillingManager.logger.debug("start IabHelper");
            manager.clientState = BillingManager.ClientState.SettingUp;
            boolean regionUnsupported = false;
            // The region check runs only when the manager has a region list. An unsupported region
            // marks setup failed without connecting, so later price queries report
            // BillingError.Misc.
            if (manager.playBillingRegions != null) {
                LicenseStore.getInstance(manager.context);
                regionUnsupported = LicenseStore.isUnsupportedRegion(manager.playBillingRegions);
            }
            if (regionUnsupported) {
                BillingManager.logger.warn("Skip PlayBilling not supported region");
                manager.clientState = BillingManager.ClientState.SetupFailed;
            } else {
                try {
                    // SetupListener receives the connection result. If startConnection throws, the
                    // state becomes SetupFailed, which loadPrice treats the same as an unsupported
                    // region.
                    manager.billingClient.startConnection(new SetupListener(manager));
                } catch (Exception e) {
                    BillingManager.logger.error("IabHelper setup :", e);
                    manager.clientState = BillingManager.ClientState.SetupFailed;
                }
            }
        }

        handler = new Handler();
    }

    @Override
    public final void loadPrice() {
        LicenseUpgradeContract.LicenseUpgradeView view = (LicenseUpgradeContract.LicenseUpgradeView) this.view;
        if (view == null) {
            return;
        }

        // A Pro user sees the license status and no price, so no billing query is made.
        if (LicenseController.getInstance(view.getContext()).isPro()) {
            view.showLicenseStatus();
            return;
        }

        view.showPriceLoading();

        // Both outcomes post their view work to the handler and re-check the view inside the
        // runnable, because the view can detach between the billing callback and the post running.
        // The failure path also sends an analytics event with the exception message as the reason.
        final SkuLoadListener skuLoadListener = new SkuLoadListener() {
            @Override
            public void onSkuLoaded(PriceInfo priceInfo) {
                logger.debug("load pab iab items successfully");
                skuInfo = priceInfo;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LicenseUpgradeContract.LicenseUpgradeView view = (LicenseUpgradeContract.LicenseUpgradeView) LicenseUpgradePresenter.this.view;
                        if (view == null) {
                            return;
                        }
                        view.hidePriceLoading();
                        view.showPrice(skuInfo);
                    }
                });
            }

            @Override
            public void onSkuLoadFailed(Exception e) {
                logger.error("load pab iab items sku failed, error ", e);
                AnalyticsManager.getInstance().sendEvent("iab_items_load_result", new AnalyticsManager.ParamBuilder()
                        .put("result", "failure")
                        .put("reason", e.getMessage())
                        .params);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LicenseUpgradeContract.LicenseUpgradeView view = (LicenseUpgradeContract.LicenseUpgradeView) LicenseUpgradePresenter.this.view;
                        if (view == null) {
                            return;
                        }
                        view.hidePriceLoading();
                        view.showGpPriceLoadFailed();
                    }
                });
            }
        };

        // Only one product is priced. A missing or empty SKU id fails the load at once, before any
        // billing call is made.
        String singleProSkuId = !BillingInstance.isAvailable() ? null : BillingInstance.instance.getId();
        // The getTimeout value is used here as the discount. It is 0.0 when BillingInstance is
        // unavailable.
        float proDiscount = !BillingInstance.isAvailable() ? 0.0F : BillingInstance.instance.getTimeout();
        logger.debug("iab pro price discount: " + proDiscount);

        final LicenseModel.CodedItem proIabProduct = TextUtils.isEmpty(singleProSkuId) ? null
                : new LicenseModel.ConstantCodedItem(singleProSkuId);
        if (proIabProduct != null) {
            // The discount rides on the item's weight field so that the price callback can read it
            // back together with the product name.
            proIabProduct.weight = proDiscount;
        }

        if (proIabProduct == null) {
            skuLoadListener.onSkuLoadFailed(new IllegalStateException("iab product info should not be null"));
            return;
        }

        List<LicenseModel.CodedItem> iabProducts = new ArrayList<>();
        iabProducts.add(proIabProduct);

        logger.debug("query sku price info of the iabProductInfos, iab products count :" + iabProducts.size());

        BillingManager.ProductPriceListener productPriceListener = new BillingManager.ProductPriceListener() {
            @Override
            public void onResult(Map<String, PriceInfo.InAppProduct> skuDetailsMap) {
                // An empty result map is treated as a failure, not as a product with no price.
                if (skuDetailsMap.size() == 0) {
                    skuLoadListener.onSkuLoadFailed(new Exception("empty sku PriceInfos"));
                    return;
                }

                // The price is looked up by the same name the query was built with. A map missing
                // that key fails with "null sku PriceInfo".
                PriceInfo.InAppProduct product = skuDetailsMap.get(proIabProduct.name);

                if (product == null) {
                    logger.error("Price info is not fetched, sku id: " + proIabProduct.name);
                    skuLoadListener.onSkuLoadFailed(new Exception("null sku PriceInfo"));
                    return;
                }

                PriceInfo info = new PriceInfo(PriceInfo.SkuType.ProInapp, product, proIabProduct.name);

                // Values at or below 0.001 count as no discount. For example, weight 0.3 sets
                // info.discount to 0.3, while the 0.0 used when BillingInstance is unavailable
                // leaves the discount unset.
                if (proIabProduct.weight > 0.001) {
                    info.discount = proIabProduct.weight;
                }

                // The price is shown before the purchase history check, so the history lookup
                // below never delays the price display.
                skuLoadListener.onSkuLoaded(info);

                // Look for an earlier purchase when no Pro license and no saved keys are present
                LicenseVariants.License currentLicense = licenseManager.getCurrentLicense();
                // && binds tighter than ||, so history is queried when there is no license at all,
                // or when the license is not Pro and no keys are saved. For example, a null
                // license with saved keys still queries, while a non-Pro license with saved keys
                // does not.
                if (currentLicense == null || !LicenseType.isPro(currentLicense.getType()) && licenseStore.getLicenseKeys() == null) {
                    billingManager.queryPrice(new BillingManager.PriceQueryListener() {
                        @Override
                        public void onError(BillingManager.BillingError error) {
                            logger.debug("failed to get user inventory");
                        }

                        @Override
                        public void onResult(PurchaseHistory inAppPurchaseHistory) {
                            if (inAppPurchaseHistory == null) {
                                logger.debug("failed to get user inventory");
                                return;
                            }
                            List<Purchase> purchases = inAppPurchaseHistory.purchases;
                            if (purchases != null && purchases.size() > 0) {
                                // Only the first returned purchase is applied. Applying it
                                // upgrades the license silently while the price screen is open.
                                applyInAppPurchase(purchases.get(0));
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(BillingManager.BillingError error) {
                skuLoadListener.onSkuLoadFailed(new Exception("BillingError : " + error.name()));
            }
        };

        BillingManager manager = billingManager;
        // SetupFailed and Disposed report BillingError.Misc, which reaches onSkuLoadFailed as
        // "BillingError : Misc". Inited and SettingUp park the query, replacing any earlier
        // pending one. SetupSucceeded queries at once. Any other state returns without a query or
        // a callback.
        if (manager.clientState != BillingManager.ClientState.SetupFailed && manager.clientState != BillingManager.ClientState.Disposed) {
            if (manager.clientState == BillingManager.ClientState.Inited || manager.clientState == BillingManager.ClientState.SettingUp) {
                // Query runs once the setup completes
                BillingManager.logger.debug("IabHelper is not setup, do query Multiple Iab Products after setup complete");
                manager.pendingQueryProducts = iabProducts;
                manager.pendingPriceListener = productPriceListener;
            } else if (manager.clientState == BillingManager.ClientState.SetupSucceeded) {
                manager.queryPrices(iabProducts, productPriceListener);
            }
            return;
        }
        BillingManager.logger.error("queryPrice failed, mIabClientState: " + manager.clientState);
        productPriceListener.onError(BillingManager.BillingError.Misc);
    }

    @Override
    public final void purchase() {
        LicenseUpgradeContract.LicenseUpgradeView view = (LicenseUpgradeContract.LicenseUpgradeView) this.view;
        if (view == null) {
            return;
        }

        // purchase starts only after the price is loaded. Before that the tap has no effect and
        // shows no message.
        if (skuInfo != null) {
            view.showPurchaseLoading("waiting_for_purchase_iab");

            // startTime lets each outcome hold the loading indicator for at least minDelayMs in
            // total.
            final long startTime = SystemClock.elapsedRealtime();
            BillingManager.PriceQueryListener priceQueryListener = new BillingManager.PriceQueryListener() {

                final long minDelayMs = 2000L;

                @Override
                public void onError(final BillingManager.BillingError error) {
                    logger.debug("failed to get user inventory");
                    long delayMs = getRemainingDelay();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LicenseUpgradeContract.LicenseUpgradeView upgradeView = (LicenseUpgradeContract.LicenseUpgradeView) LicenseUpgradePresenter.this.view;
                            if (upgradeView == null) {
                                return;
                            }
                            upgradeView.hidePurchaseLoading();

                            // ServiceUnavailable gets its own message. Every other billing error
                            // shows the generic Play unavailable message.
                            if (error == BillingManager.BillingError.ServiceUnavailable) {
                                upgradeView.showBillingUnavailable();
                            } else {
                                upgradeView.showGpUnavailable();
                            }
                        }
                    }, delayMs);
                }

                @Override
                public void onResult(final PurchaseHistory inAppPurchaseHistory) {
                    // This check skips scheduling the delayed runnable when the view is already
                    // gone. The runnable checks the view again because it can still detach during
                    // the delay.
                    if (LicenseUpgradePresenter.this.view == null) {
                        return;
                    }

                    long delayMs = getRemainingDelay();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LicenseUpgradeContract.LicenseUpgradeView upgradeView = (LicenseUpgradeContract.LicenseUpgradeView) LicenseUpgradePresenter.this.view;
                            if (upgradeView == null) {
                                return;
                            }
                            upgradeView.hidePurchaseLoading();
                            if (inAppPurchaseHistory == null) {
                                logger.debug("user inventory should not be null");
                                return;
                            }

                            List<Purchase> purchases = inAppPurchaseHistory.purchases;
                            // An existing purchase is applied instead of starting a second
                            // checkout for a product the user already owns.
                            if (purchases != null && purchases.size() > 0) {
                                applyInAppPurchase(purchases.get(0));
                                return;
                            }

                            // A purchase flow is launched only when the history has no purchases.
                            LicenseUpgradePresenter.this.onInitInAppBillingSuccess(upgradeView, skuInfo);
                        }
                    }, delayMs);
                }

                // Returns the time still needed to reach the 2000 ms minimum. For example, a reply
                // after 500 ms waits 1500 ms more, and a reply after 2500 ms runs at once.
                private long getRemainingDelay() {
                    long delay = SystemClock.elapsedRealtime() - startTime;
                    if (delay < minDelayMs) {
                        return minDelayMs - delay;
                    } else {
                        return 0;
                    }
                }
            };

            billingManager.queryPrice(priceQueryListener);
        }
    }

    private void onInitInAppBillingSuccess(LicenseUpgradeContract.LicenseUpgradeView view, PriceInfo priceInfo) {
        // Guards a direct call without a loaded price. Here the method logs and returns without
        // touching the view.
        if (priceInfo == null) {
            logger.error("Sku is not loaded, load sku before start purchase!");
            return;
        }

        AnalyticsManager.getInstance().sendEvent("iab_inapp_pay_click", AnalyticsManager.ParamBuilder.ofValue("start_pay"));

        LicenseVariants.License currentLicense = licenseManager.getCurrentLicense();
        // Re-checks for Pro right before checkout, so a license upgraded since the price load is
        // not charged twice.
        if (currentLicense != null && LicenseType.isPro(currentLicense.getType())) {
            logger.debug("License has already been Pro, skip the purchase action and refresh ui");

            view.showLicenseUpgraded();
            return;
        }

        String skuId = (String) priceInfo.skuId;

        logger.debug("Play pay for the iabProduct: " + skuId);
        AnalyticsManager.getInstance().sendEvent("iab_inapp_pay_start", new AnalyticsManager.ParamBuilder()
                .put("where", "from_upgrade_pro")
                .params);
        AnalyticsManager.getInstance().sendEvent("begin_checkout", new AnalyticsManager.ParamBuilder()
                .put("where", "from_upgrade_pro")
                .params);

        BillingManager manager = billingManager;
        // The view must be a LicenseUpgradeActivity, because launchBillingFlow needs an activity.
        // Any other view implementation fails this cast.
        LicenseUpgradeActivity activity = (LicenseUpgradeActivity) view;
        // The listener is stored on the manager, which routes purchase updates to it. If the
        // launch fails, it is cleared again below.
        BillingManager.PurchaseListener purchaseListener = manager.purchaseListener = new BillingManager.PurchaseListener() {
            @Override
            public void onPurchased(Purchase info) {
                handleInAppPurchase(info);
            }

            @Override
            public void onFailure(int error) {
                LicenseUpgradeContract.LicenseUpgradeView view1 = (LicenseUpgradeContract.LicenseUpgradeView) LicenseUpgradePresenter.this.view;
                if (view1 == null) {
                    return;
                }

                // Response 7 means the item is already owned; response 1 shows no message
                if (error == 7) {
                    view1.showAlreadyPurchased();
                } else if (error != 1) {
                    view1.showMessage(view1.getContext().getString(R.string.pay_failed) + " (" + error + ")");
                }

                AnalyticsManager.getInstance().sendEvent("iab_inapp_pay_result", new AnalyticsManager.ParamBuilder()
                        .put("result", "failure")
                        .put("reason", String.valueOf(error))
                        .params);
            }
        };
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSku(skuId);
        builder.setType("inapp");
        BillingFlowParams flowParams = builder.build();
        // launchBillingFlow returns a Play Billing response code, where 0 means the flow started.
        int payResult = manager.billingClient.launchBillingFlow(activity, flowParams);
        BillingManager.logger.debug("Play pay result : " + payResult);
        // A rejected launch goes through the same onFailure path as a failed purchase, so an owned
        // item still shows the already purchased message.
        if (payResult != 0) {
            purchaseListener.onFailure(payResult);
            manager.purchaseListener = null;
        }
    }

    private void handleInAppPurchase(Purchase purchaseInfo) {
        LicenseUpgradeContract.LicenseUpgradeView upgradeView = (LicenseUpgradeContract.LicenseUpgradeView) this.view;
        if (upgradeView == null) {
            return;
        }
        AnalyticsManager.getInstance().sendEvent("iab_inapp_pay_complete", new AnalyticsManager.ParamBuilder()
                .put("where", "from_upgrade_pro")
                .params);
        AnalyticsManager.getInstance().sendEvent("iab_pay_complete", new AnalyticsManager.ParamBuilder()
                .put("where", "from_upgrade_pro")
                .params);

        final String productId = purchaseInfo.getSku();
        final String orderId = purchaseInfo.getOrderId();
        final String purchaseToken = purchaseInfo.getPurchaseToken();

        // A purchase missing any of SKU, order id or token counts as a failed payment. Only a
        // complete purchase is applied.
        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(orderId) || TextUtils.isEmpty(purchaseToken)) {
            AnalyticsManager.getInstance().sendEvent("iab_inapp_pay_result", new AnalyticsManager.ParamBuilder()
                    .put("result", "failure")
                    .put("reason", "invalid_pay_info")
                    .params);

            upgradeView.showMessage(upgradeView.getContext().getString(R.string.pay_failed));
        } else {
            AnalyticsManager.getInstance().sendEvent("iab_inapp_pay_result", new AnalyticsManager.ParamBuilder()
                    .put("result", "success")
                    .params);

            applyInAppPurchase(purchaseInfo);
        }
    }

    private void applyInAppPurchase(Purchase purchase) {
        final String productId = purchase.getSku();
        final String orderId = purchase.getOrderId();
        final String purchaseToken = purchase.getPurchaseToken();

        // Incomplete purchases are skipped silently here, because the history and restore paths
        // call this directly without the check in handleInAppPurchase.
        if (!TextUtils.isEmpty(productId) && !TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(purchaseToken)) {
            LicenseStore store = licenseStore;
            // Stored as "orderId|purchaseToken" under a backup key, separately from the
            // LicenseKeys saved below.
            String orderInfo = orderId + "|" + purchaseToken;
            store.configProxy.putString(store.context, "backup_pro_inapp_iab_order_info", orderInfo);

            LicenseKeys licenseKeys = new LicenseKeys();
            // The slots are filled as key1 with the order id, key2 with the product id and key3
            // with the purchase token.
            licenseKeys.key2 = productId;
            licenseKeys.key1 = orderId;
            licenseKeys.key3 = purchaseToken;
            licenseStore.saveLicenseKeys(licenseKeys);
            licenseStore.setSyncPending(false);

            final String serverUrl = !BillingInstance.isAvailable() ? null : BillingInstance.instance.getPackageName();
            PaymentChannel host = PaymentChannel.PlayInapp;

            String key = !BillingInstance.isAvailable() ? null : BillingInstance.instance.getSecret();

            // The upload runs on its own thread and is not awaited. The local license below is
            // granted whether or not the upload succeeds.
            Thread uploadOrderThread = new Thread(new UploadOrderTask(licenseStore, serverUrl, host, productId, purchaseToken, key));
            uploadOrderThread.start();

            LicenseVariants.License inAppIabLicense = LicenseController.createLicense(PurchaseSource.PLAY_PRO_IAB, LicenseStatus.OK);
            LicenseController controller = licenseManager;
            LicenseVariants.License oldLicense = controller.getCurrentLicense();
            // The record is rewritten and announced only when the new license differs from the
            // current one, so applying the same purchase again skips the event and analytics but
            // still refreshes the view.
            if (oldLicense == null || !oldLicense.equals(inAppIabLicense)) {
                String licenseData = LicenseController.serializeLicense(inAppIabLicense);
                if (licenseData != null) {
                    // The serialized license is stored encrypted with DesCrypto and the
                    // controller's key. When serialization returns null nothing is written, but
                    // the change is still logged and posted.
                    controller.configProxy.putString(controller.context, "LicenseInfo", DesCrypto.encrypt(controller.encryptKey, licenseData));
                }
                // Records what kind of license was replaced
                if (oldLicense != null) {
                    LicenseController.logger.info("notifyLicenseChanged, " + oldLicense.getType() + "(" + oldLicense.source + ") -> "
                            + inAppIabLicense.getType() + "(" + inAppIabLicense.source + ")");
                    // Change types are 1 for ProLifetime from PLAY_PRO_KEY to Free, 2 from
                    // THINK_STORE, 5 from PLAY_PRO_IAB, 3 for ProSubs to Free, 4 for Trial to
                    // Free, and 0 otherwise.
                    LicenseType oldType = oldLicense.getType();
                    LicenseType newType = inAppIabLicense.getType();
                    if (oldType == LicenseType.ProLifetime && newType == LicenseType.Free) {
                        if (oldLicense.source == PurchaseSource.PLAY_PRO_KEY) {
                            controller.saveLicenseChangeType(1);
                        } else if (oldLicense.source == PurchaseSource.THINK_STORE) {
                            controller.saveLicenseChangeType(2);
                        } else {
                            // A ProLifetime to Free change whose old source is none of the three
                            // listed throws IllegalArgumentException. That also stops the event
                            // post and the view update below.
                            if (oldLicense.source != PurchaseSource.PLAY_PRO_IAB) {
                                throw new IllegalArgumentException("Unexpected licenseSourceType: " + oldLicense.source);
                            }
                            controller.saveLicenseChangeType(5);
                        }
                    } else if (oldType == LicenseType.ProSubs && newType == LicenseType.Free) {
                        controller.saveLicenseChangeType(3);
                    } else if (oldType == LicenseType.Trial && newType == LicenseType.Free) {
                        controller.saveLicenseChangeType(4);
                    } else {
                        controller.saveLicenseChangeType(0);
                    }
                } else {
                    controller.saveLicenseChangeType(0);
                }
                // Subscribers are told about the change along with both the old and the new
                // license.
                EventBus.getDefault().post(new LicenseController.LicenseChangedEvent(oldLicense, inAppIabLicense));
                // The analytics value reads oldType_to_newType, using "empty" when there was no
                // previous license.
                AnalyticsManager.getInstance().sendEvent("license_change", AnalyticsManager.ParamBuilder.ofValue(
                        (oldLicense != null ? oldLicense.getType() : "empty") + "_to_" + inAppIabLicense.getType()));
            }

            // The upgraded state is shown whenever the purchase had all three fields, whether or
            // not the stored license changed.
            LicenseUpgradeContract.LicenseUpgradeView view = (LicenseUpgradeContract.LicenseUpgradeView) this.view;
            if (view != null) {
                view.showLicenseUpgraded();
            }
        }
    }

    @Override
    public final void restorePurchases() {

        LicenseUpgradeContract.LicenseUpgradeView view = (LicenseUpgradeContract.LicenseUpgradeView) this.view;
        if (view == null) {
            return;
        }
        view.showRestoreLoading("waiting_for_restore_pro");

        final long startTime = SystemClock.elapsedRealtime();
        BillingManager.PriceQueryListener priceQueryListener = new BillingManager.PriceQueryListener() {
            final long minDelayMs = 2000L;

            @Override
            public void onError(final BillingManager.BillingError error) {
                logger.debug("failed to get user inventory");
                long delayMs = getRemainingDelay();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LicenseUpgradeContract.LicenseUpgradeView upgradeView = (LicenseUpgradeContract.LicenseUpgradeView) LicenseUpgradePresenter.this.view;
                        if (upgradeView == null) {
                            return;
                        }
                        upgradeView.hideRestoreLoading();
                        if (error == BillingManager.BillingError.ServiceUnavailable) {
                            upgradeView.showBillingUnavailable();
                        } else {
                            upgradeView.showGpUnavailable();
                        }
                    }
                }, delayMs);
            }

            @Override
            public void onResult(final PurchaseHistory inAppPurchaseHistory) {
                if (LicenseUpgradePresenter.this.view == null) {
                    return;
                }
                long delayMs = getRemainingDelay();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LicenseUpgradeContract.LicenseUpgradeView upgradeView = (LicenseUpgradeContract.LicenseUpgradeView) LicenseUpgradePresenter.this.view;
                        if (upgradeView == null) {
                            return;
                        }
                        upgradeView.hideRestoreLoading();
                        if (inAppPurchaseHistory == null) {
                            logger.debug("user inventory should not be null");
                            return;
                        }

                        List<Purchase> purchases = inAppPurchaseHistory.purchases;
                        if (purchases != null && purchases.size() > 0) {
                            applyInAppPurchase(purchases.get(0));
                            return;
                        }

                        // Reached when the history has a null or empty purchase list.
                        upgradeView.showNoProPurchased();
                    }

                }, delayMs);
            }

            // Uses the same 2000 ms minimum as purchase. For example, a reply after 1200 ms waits
            // 800 ms more.
            private long getRemainingDelay() {
                long delay = SystemClock.elapsedRealtime() - startTime;
                if (delay < minDelayMs) {
                    return minDelayMs - delay;
                } else {
                    return 0;
                }
            }
        };

        billingManager.queryPrice(priceQueryListener);
    }

    @Override
    protected final void onDestroy() {
        try {
            BillingManager manager = billingManager;
            // The connection is ended only on a ready client, and the client is then dropped so it
            // is not reused.
            if (manager.billingClient != null && manager.billingClient.isReady()) {
                manager.billingClient.endConnection();
                manager.billingClient = null;
            }
            // Disposed makes any later loadPrice on this manager report BillingError.Misc.
            // Clearing the pending query and listeners stops setup results from reaching this
            // presenter.
            manager.clientState = BillingManager.ClientState.Disposed;
            manager.clearPendingQuery();
            manager.pendingInventoryListener = null;
            manager.clearCallbacks();
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * Internal callback pair for loadPrice. It converts billing outcomes into the price shown on
     * the view or into a load failure.
     */
    interface SkuLoadListener {

        void onSkuLoaded(PriceInfo priceInfo);

        void onSkuLoadFailed(Exception e);
    }
}
