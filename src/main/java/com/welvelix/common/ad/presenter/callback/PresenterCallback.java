/*
 * Presenter event callback, notified on load and for named event strings.
 */
package com.welvelix.common.ad.presenter.callback;

public interface PresenterCallback {

    void onAdLoaded();

    void onAdEvent(String event);
}
