/*
 * Presenter callback that is also told when an ad is shown.
 */
package com.welvelix.common.ad.presenter.callback;

public interface PresenterListener extends PresenterCallback {
    void onAdShown();
}
