/*
 * No-op ShowablePresenterCallback to subclass; onAdEvent is final, so subclasses can override only
 * onAdLoaded and onAdShown.
 */
package com.welvelix.common.ad.presenter.callback;

public class SimplePresenterCallback implements ShowablePresenterCallback {

    @Override
    public void onAdLoaded() {

    }

    @Override
    final public void onAdEvent(String event) {

    }

    @Override
    public void onAdShown() {

    }
}
