/*
 * Presenter callback that adds an ad-shown notification, the same shape as PresenterListener.
 */
package com.welvelix.common.ad.presenter.callback;

public interface ShowablePresenterCallback extends PresenterCallback {
    void onAdShown();
}
