/*
 * Rewarded-video version of TimedAdProvider whose event listener adds close, open and reward
 * reporting to the timed callbacks it inherits. Each added callback is dropped once the request
 * has timed out; otherwise it records a tracking event.
 */
package com.welvelix.common.ad.provider2;

import android.content.Context;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.info.AdProviderString;
import com.welvelix.common.ad.listeners.AdOpenListener;
import com.welvelix.common.ad.provider_callbacks.CompletableProviderCallback;

public abstract class RewardedVideoAdProvider extends TimedAdProvider<AdOpenListener, CompletableProviderCallback> {

    private static final ThLogger logger = ThLogger.getLogger(ThLogger.decodeString("261F1F333E0B1A260B3F1630111F030A1D"));

    public RewardedVideoAdProvider(Context context, AdProviderString adEntity) {
        super(context, adEntity);
    }

    @Override
    public final String isLoading() {
        return "RewardedVideo";
    }

    /**
     * Subclasses report SDK events here; the timeout handling comes from TimedEventListener.
     */
    public CompletableProviderCallback eventListener = new RewardedVideoEventListener();

    protected final class RewardedVideoEventListener extends TimedAdProvider<AdOpenListener, CompletableProviderCallback>.TimedEventListener implements CompletableProviderCallback {

        protected RewardedVideoEventListener() {
            super();
        }

        @Override
        public void onAdClosedEvent() {
            // Like the other two events, a close is ignored after a timeout so that late callbacks
            // are not tracked.
            if (timedOut) {
                logger.debug("Request already timeout");
                return;
            }

            trackEvent("closed");
        }

        @Override
        public void onAdOpenedEvent() {
            if (timedOut) {
                logger.debug("Request already timeout");
                return;
            }

            // An opened rewarded ad is tracked as a click.
            trackEvent("click");
        }

        @Override
        public void onAdCompleted() {
            if (timedOut) {
                logger.debug("Request already timeout");
                return;
            }

            // Completion is the point tracked as earning the reward.
            trackEvent("rewarded");
        }
    }

    @Override
    public void destroy(Context context) {
        // Adds nothing to the inherited teardown.
        super.destroy(context);
    }
}
