/*
 * Upgrade screen that shows the pro price and lets the user buy or restore the pro license through
 * a presenter. onCreate binds the views, wires the close, purchase and restore buttons, and ends
 * by asking the presenter to load the price. The presenter then drives the screen through the view
 * callbacks, which toggle the loading, price and status views and open tagged dialogs or toasts.
 * The nested dialog classes react on confirm by closing the activity or initializing the license
 * controller again. Purchase and restore clicks first check the network, then call the presenter
 * and report an analytics event.
 */
package com.welvelix.license.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welvelix.common.ThLogger;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.activity.ThemedActivity;
import com.welvelix.common.ui.dialog.ProgressDialogFragment;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.ui.view.FlashButton;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.license.R;
import com.welvelix.license.billing.BillingInstance;
import com.welvelix.license.billing.LicenseController;
import com.welvelix.license.model.PriceInfo;
import com.welvelix.license.ui.contract.LicenseUpgradeContract;
import com.welvelix.license.ui.dialog.LicenseDialogFragment;
import com.welvelix.license.ui.presenter.LicenseUpgradePresenter;

import java.text.DecimalFormat;
import java.util.Currency;

@RequiresPresenter(LicenseUpgradePresenter.class)
public class LicenseUpgradeActivity extends ThemedActivity<LicenseUpgradeContract.PresenterContract> implements LicenseUpgradeContract.LicenseUpgradeView {
    private static final ThLogger LOG = ThLogger.getLogger("LicenseUpgradeActivity");

    /**
     * Views looked up in onCreate; the show and hide callbacks switch them between the loading,
     * price and license-status states.
     */
    private View loadingPriceView;
    private View priceArea;
    private TextView priceText;
    private TextView originalPriceText;
    private TextView restoreButton;
    private FlashButton purchaseButton;
    private View licenseStatusView;

    /**
     * Sets up every view and listener before asking for the price, since the presenter's price
     * callbacks use these fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license_upgrade);

        // Initialization is checked right after, and a failure ends startup with
        // IllegalStateException rather than showing a screen without a controller.
        LicenseController.init(this);
        if (!LicenseController.isInit()) {
            throw new IllegalStateException("ThinkLicenseController is not init");
        }

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_close).setClickable(true);

        // Stays null when billing is not available, and that null is still passed as the argument
        // to the title format string.
        String productName = null;
        if (BillingInstance.isAvailable()) {
            productName = BillingInstance.instance.getName();
        }
        TextView proTitle = (TextView) findViewById(R.id.tv_pro_title);
        proTitle.setText(getString(R.string.label_pro_title, productName));

        purchaseButton = (FlashButton) findViewById(R.id.btn_get_upgrade_pro);
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Without network the purchase is not started and no analytics event is sent; the
                // user only sees a long toast.
                if (!AndroidUtils.isNetworkAvailable(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.msg_network_error),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                LicenseUpgradeContract.PresenterContract presenter = presenterHolder.getPresenter();
                presenter.purchase();

                AnalyticsManager.getInstance().sendEvent("click_upgrade_button",
                        AnalyticsManager.ParamBuilder.ofValue("start_purchase_iab_pro"));
            }
        });
        // Flashing stays off until hidePriceLoading turns it on once the price has loaded.
        purchaseButton.setFlashEnabled(false);

        restoreButton = (TextView) findViewById(R.id.tv_restore_pro);
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (!AndroidUtils.isNetworkAvailable(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.msg_network_error),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                LicenseUpgradeContract.PresenterContract presenter = presenterHolder.getPresenter();
                presenter.restorePurchases();

                AnalyticsManager.getInstance().sendEvent("click_restore_pro_button", null);
            }
        });

        loadingPriceView = findViewById(R.id.v_loading_price);
        priceText = (TextView) findViewById(R.id.tv_price);
        originalPriceText = (TextView) findViewById(R.id.tv_original_price);
        priceArea = findViewById(R.id.v_price_area);

        licenseStatusView = findViewById(R.id.v_license_status);

        // Price loading starts last, after every view field used by showPriceLoading, showPrice
        // and hidePriceLoading has been set.
        LicenseUpgradeContract.PresenterContract presenter = presenterHolder.getPresenter();
        presenter.loadPrice();
    }

    /**
     * Made non-cancelable, so back presses and outside touches do not dismiss it; confirming
     * closes the activity.
     */
    public static final class NonCancelableDialog extends LicenseDialogFragment.NonCancelableDialogBase {
        public static NonCancelableDialog newInstance() {
            NonCancelableDialog fragment = new NonCancelableDialog();
            fragment.setCancelable(false);
            return fragment;
        }

        @Override
        protected final void onConfirm() {
            LicenseUpgradeActivity activity = (LicenseUpgradeActivity) getActivity();
            // The fragment may be detached from its activity by the time the user confirms, so a
            // null activity just returns.
            if (activity == null) {
                return;
            }

            activity.finish();
        }
    }

    public static final class ReloadLicenseDialog extends LicenseDialogFragment.ReloadDialogBase {
        public static ReloadLicenseDialog newInstance() {
            return new ReloadLicenseDialog();
        }

        /**
         * Runs controller initialization again on the hosting activity when confirmed.
         */
        @Override
        protected final void onConfirm() {
            LicenseUpgradeActivity activity = (LicenseUpgradeActivity) getActivity();
            if (activity == null) {
                return;
            }

            LicenseController.init(activity);
            LicenseController.isInit();
        }
    }

    public static final class BillingUnavailableDialog extends LicenseDialogFragment.BillingDialogBase {
        public static BillingUnavailableDialog newInstance() {
            return new BillingUnavailableDialog();
        }
    }

    public static final class GpUnavailableDialog extends LicenseDialogFragment.GpDialogBase {
        public static GpUnavailableDialog newInstance() {
            return new GpUnavailableDialog();
        }
    }

    public static final class PriceLoadFailedDialog extends LicenseDialogFragment.FinishDialogBase {
        public static PriceLoadFailedDialog newInstance() {
            return new PriceLoadFailedDialog();
        }

        /**
         * Confirming closes the whole upgrade screen, not just the dialog.
         */
        @Override
        protected final void onConfirm() {
            LicenseUpgradeActivity activity = (LicenseUpgradeActivity) getActivity();
            if (activity == null) {
                return;
            }

            activity.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        presenterHolder.getPresenter();
    }

    @Override
    public final void showGpPriceLoadFailed() {
        PriceLoadFailedDialog.newInstance().showDialog(this, "GPPriceLaidFailedDialogFragment");
    }

    @Override
    public final void showGpUnavailable() {
        GpUnavailableDialog.newInstance().showDialog(this, "GPUnavailableDialogFragment");
    }

    @Override
    public final void showBillingUnavailable() {
        BillingUnavailableDialog.newInstance().showDialog(this, "GPBillingUnavailableDialogFragment");
    }

    @Override
    public final Context getContext() {
        return this;
    }

    @Override
    public final void showMessage(final String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Swaps the purchase UI for the status view; the purchase button is INVISIBLE rather than
     * GONE, so it keeps its space in the layout.
     */
    @Override
    public final void showLicenseStatus() {
        priceArea.setVisibility(View.GONE);
        loadingPriceView.setVisibility(View.GONE);
        purchaseButton.setVisibility(View.INVISIBLE);
        restoreButton.setVisibility(View.GONE);
        licenseStatusView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showLicenseUpgraded() {
        LOG.info("==> showLicenseUpgraded");

        NonCancelableDialog.newInstance().showDialog(this, "ProLicenseUpgradedDialogFragment");
    }

    @Override
    public final void showAlreadyPurchased() {
        ReloadLicenseDialog.newInstance().showDialog(this, "AlreadyPurchasedPlayIabLicenseDialogFragment");
    }

    /**
     * The progress dialog's tag must match the one in hidePurchaseLoading, which dismisses it by
     * that tag; the button is disabled meanwhile to block a second purchase.
     */
    @Override
    public final void showPurchaseLoading(final String id) {
        ProgressDialogFragment dialog = new ProgressDialogFragment.Builder(this).setMessage(R.string.loading).buildFragment(id);
        dialog.showDialog(this, "loading_for_purchase_iab_pro");
        if (purchaseButton != null) {
            purchaseButton.setEnabled(false);
        }
    }

    @Override
    public final void hidePurchaseLoading() {
        LicenseDialogFragment.dismiss(this, "loading_for_purchase_iab_pro");
        if (purchaseButton != null) {
            purchaseButton.setEnabled(true);
        }
    }

    /**
     * Uses a separate tag from the purchase dialog, so dismissing one leaves the other open; the
     * restore button stays enabled.
     */
    @Override
    public final void showRestoreLoading(final String id) {
        ProgressDialogFragment dialog = new ProgressDialogFragment.Builder(this).setMessage(R.string.loading).buildFragment(id);
        dialog.showDialog(this, "loading_for_restore_iab_pro");
    }

    @Override
    public final void hideRestoreLoading() {
        LicenseDialogFragment.dismiss(this, "loading_for_restore_iab_pro");
    }

    @Override
    public final void showNoProPurchased() {
        Toast.makeText(this, R.string.toast_no_pro_purchased, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the price area and disables the purchase button; only hidePriceLoading turns the
     * button back on, as showPrice only changes visibility.
     */
    @Override
    public final void showPriceLoading() {
        loadingPriceView.setVisibility(View.VISIBLE);
        priceArea.setVisibility(View.GONE);
        if (purchaseButton != null) {
            purchaseButton.setEnabled(false);
            purchaseButton.setFlashEnabled(false);
        }
    }

    @Override
    public final void hidePriceLoading() {
        loadingPriceView.setVisibility(View.GONE);
        priceArea.setVisibility(View.VISIBLE);
        if (purchaseButton != null) {
            purchaseButton.setEnabled(true);
            purchaseButton.setFlashEnabled(true);
        }
    }

    /**
     * A null priceInfo leaves the price area shown but unchanged and the restore button as it was;
     * a null price hides the price text.
     */
    @Override
    public final void showPrice(final PriceInfo priceInfo) {
        loadingPriceView.setVisibility(View.GONE);
        priceArea.setVisibility(View.VISIBLE);

        if (priceInfo == null) {
            return;
        }

        PriceInfo.Price price = priceInfo.price;
        if (price == null) {
            priceText.setVisibility(View.GONE);
            return;
        }

        // Currency.getInstance throws IllegalArgumentException for a code that is not an ISO 4217
        // currency and NullPointerException for null.
        Currency currency = Currency.getInstance(price.currencyCode);
        // Always two decimals, e.g. an amount of 4.5 becomes 4.50 after the currency symbol.
        String priceStr = new DecimalFormat("0.00").format(price.amount);
        priceText.setText(currency.getSymbol() + priceStr);

        // The strike-through flag is set on every call, whether or not a discount text is set
        // below.
        originalPriceText.setPaintFlags(originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Show the pre-discount price only when a real discount applies
        double epsilon = 0.009;
        // A discount of 0.009 or less counts as none, which keeps rounding noise from showing a
        // fake original price.
        if (priceInfo.discount > epsilon) {

            double discountRate = (1 - priceInfo.discount);
            double originPrice = price.amount;
            // Guards against dividing by a near-zero rate; with amount 4.99 and discount 0.5 the
            // original shows as 9.98, while a discount of 0.9995 is skipped.
            if (discountRate > 0.001) {
                originPrice = originPrice / (1 - priceInfo.discount);
                DecimalFormat df = new DecimalFormat("0.00");
                originalPriceText.setText(currency.getSymbol() + df.format(originPrice));
            }
        }

        // Restore becomes visible only when a price is shown; the two early returns above leave it
        // unchanged.
        restoreButton.setVisibility(View.VISIBLE);
    }
}
