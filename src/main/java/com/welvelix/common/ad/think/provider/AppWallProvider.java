/*
 * Backs the app-wall ad slot: preload asks the shared AppPromotionController to refresh its data,
 * a successful callback marks the provider loaded, and showAd then opens ThinkAppWallActivity,
 * which lists the promoted apps itself.
 */
package com.welvelix.common.ad.think.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.info.AdProviderString;
import com.welvelix.common.ad.provider2.AppWallAdProvider;
import com.welvelix.common.ad.think.AppPromotionController;
import com.welvelix.common.ad.think.ui.ThinkAppWallActivity;

public final class AppWallProvider extends AppWallAdProvider {

    private static final ThLogger log = ThLogger.getLogger("ThinkAppWallAdProvider");
    /**
     * Set only by a successful refresh and never cleared, so once true it stays true for this
     * instance.
     */
    private boolean loaded = false;

    public AppWallProvider(Context context, AdProviderString providerString) {
        super(context, providerString);
    }

    @Override
    public void preload(Context context) {
        AppPromotionController.getInstance(context).refreshInBackground(new AppPromotionController.PromotionAppsCallback() {
            @Override
            public void onSuccess() {
                log.debug("onLoaded");
                loaded = true;
                eventListener.onAdLoaded();
            }

            @Override
            public void onFailure(String msg) {
                log.debug("onError. Msg: " + msg);
                eventListener.onAdFailed(msg);
            }
        });
        // Reported as soon as the refresh call returns, not when its callback arrives.
        eventListener.onAdRequested();
    }

    @Override
    public void showAd(Context context) {
        if (!loaded) {
            log.error("Ad not loaded.");
            return;
        }

        Intent intent = new Intent(context, ThinkAppWallActivity.class);
        // Starting an activity from a non-Activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public boolean isLoaded2() {
        return loaded;
    }

    @Override
    public String getAdUnitId() {
        return "ThinkAppWallId";
    }

    @Override
    public long getTimeout() {
        // One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000, which still fits in an int.
        return 24 * 60 * 60 * 1000;
    }
}
