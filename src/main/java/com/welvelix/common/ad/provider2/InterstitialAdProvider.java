/*
 * Timed provider for interstitial ads, labelled "Interstitial". Its eventListener adds open and
 * close events to the shared request, load and failure handling of TimedEventListener. An open is
 * tracked as "click" and forwarded as onAdDisplayed; a close is tracked as "closed" and forwarded
 * as onAdDismissed. Both are ignored once a timeout has fired.
 */
package com.welvelix.common.ad.provider2;

import android.content.Context;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.info.AdProviderString;
import com.welvelix.common.ad.listeners.AdPlaybackListener;
import com.welvelix.common.ad.provider_callbacks.ClosableProviderCallback;

public abstract class InterstitialAdProvider extends TimedAdProvider<AdPlaybackListener, ClosableProviderCallback> {
    private static final ThLogger LOG5 = ThLogger.getLogger(ThLogger.decodeString("2E011B012D14020E1B0605332612371D001236031315"));

    @Override
    public final String isLoading() {
        return "Interstitial";
    }

    public ClosableProviderCallback eventListener = new InterstitialEventListener();

    private final class InterstitialEventListener extends TimedEventListener implements ClosableProviderCallback {

        @Override
        public final void onAdOpenedEvent() {
            if (timedOut) {
                LOG5.debug("Request already timeout");
                return;
            }
            // The listener is read into a local once, so the null check and the call use the same
            // reference.
            AdPlaybackListener listener = loadedAd;
            if (listener != null) {
                listener.onAdDisplayed();
            }
            trackEvent("click");
        }

        @Override
        public final void onAdClosedEvent() {
            if (timedOut) {
                LOG5.debug("Request already timeout");
                return;
            }
            // Unlike an open, a close is tracked before the listener is called.
            trackEvent("closed");
            final AdPlaybackListener listener = loadedAd;
            if (listener != null) {
                listener.onAdDismissed();
            }
        }

    }

    public InterstitialAdProvider(Context context, AdProviderString adEntity) {
        super(context, adEntity);
    }

}
