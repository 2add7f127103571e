package com.welvelix.common.ad.presenter;

import android.content.Context;

import com.welvelix.common.ad.info.AdShowResult;
import com.welvelix.common.ad.presenter.callback.PresenterCallback;

/**
 * Provide load and destroy interface
 *
 * @param <T> Presenter callback
 */
public interface AdPresenter<T extends PresenterCallback> {
    /**
     * Returns whether the presenter has loaded ads.
     *
     * @return true if loaded, false otherwise.
     */
    boolean isLoaded();

    /**
     * Destroys the presenter and its ad providers.
     *
     * @param context Context
     */
    void destroy(Context context);

    /**
     * Indicate the presenter is loading
     *
     * @return True if presenter is loading, false otherwise
     */
    boolean isLoading();

    /**
     * Try to show this ads for current ads position.
     *
     * @param activity Activity for showing ads
     * @return Whether ads show success
     */
    AdShowResult showAd(Context activity);
}
