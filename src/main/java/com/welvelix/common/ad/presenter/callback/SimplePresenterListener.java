/*
 * No-op PresenterListener so callers override only the notifications they need; all three methods
 * stay overridable.
 */
package com.welvelix.common.ad.presenter.callback;

public class SimplePresenterListener implements PresenterListener {

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdEvent(String event) {

    }

    @Override
    public void onAdShown() {

    }
}
