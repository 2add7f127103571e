package com.welvelix.license.ui.contract;

import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.BaseView;
import com.welvelix.license.model.PriceInfo;

/**
 * The Pro upgrade screen and its presenter.
 */
public interface LicenseUpgradeContract {

    interface PresenterContract extends BasePresenter<LicenseUpgradeView> {
        void loadPrice();

        void purchase();

        void restorePurchases();
    }

    interface LicenseUpgradeView extends BaseView {
        void showGpPriceLoadFailed();

        void showGpUnavailable();

        void showBillingUnavailable();

        void showMessage(String text);

        void showLicenseStatus();

        void showLicenseUpgraded();

        void showAlreadyPurchased();

        void showPurchaseLoading(String id);

        void hidePurchaseLoading();

        void showRestoreLoading(String id);

        void hideRestoreLoading();

        void showNoProPurchased();

        void showPriceLoading();

        void hidePriceLoading();

        void showPrice(PriceInfo priceInfo);
    }
}
