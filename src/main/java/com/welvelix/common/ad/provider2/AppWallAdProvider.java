/*
 * Timed provider for app-wall ads, labelled "AppWall". Its public eventListener reuses
 * TimedEventListener unchanged for request, load and failure handling, exposed as an
 * ExtendedProviderCallback. Subclasses supply preload, getTimeout, getAdUnitId and showAd.
 */
package com.welvelix.common.ad.provider2;

import android.content.Context;

import com.welvelix.common.ad.info.AdProviderString;
import com.welvelix.common.ad.listeners.AdOpenListener;
import com.welvelix.common.ad.provider_callbacks.ExtendedProviderCallback;

public abstract class AppWallAdProvider extends TimedAdProvider<AdOpenListener, ExtendedProviderCallback> {
    @Override
    public final String isLoading() {
        return "AppWall";
    }

    public ExtendedProviderCallback eventListener = new AppWallEventListener();

    private final class AppWallEventListener extends TimedEventListener implements ExtendedProviderCallback {
    }

    public AppWallAdProvider(Context context, AdProviderString adEntity) {
        super(context, adEntity);
    }

}
