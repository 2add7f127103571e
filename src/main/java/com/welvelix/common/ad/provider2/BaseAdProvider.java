/*
 * Shared base for ad providers. It holds the provider entity and the single listener set by
 * setLoadedAd, runs a request timeout on the main looper, and sends analytics tagged with the
 * entity and ad unit. Subclass handlers call startTimeoutTimer on a request and cancelTimeoutTimer
 * on a load or failure. If neither arrives within 10 seconds, the listener gets onAdFailedToLoad
 * and timedOut is set so later events can be ignored. The three analytics senders do nothing while
 * ads are disabled in AdConfigManager.
 */
package com.welvelix.common.ad.provider2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.config.AdConfigManager;
import com.welvelix.common.ad.info.AdProviderString;
import com.welvelix.common.ad.listeners.AdLoadedListener;
import com.welvelix.common.ad.provider_callbacks.ProviderCallback;
import com.welvelix.common.analytics.AnalyticsManager;

public abstract class BaseAdProvider<Callback extends AdLoadedListener, EventReporter extends ProviderCallback> implements AdProvider {
    private static final ThLogger LOG = ThLogger.getLogger(ThLogger.decodeString("250E1C011E03261500190D3B0204"));
    protected Context context;
    public AdProviderString adEntity;

    /**
     * Null until setLoadedAd and again after destroy, so every use in the provider event handlers
     * checks it first.
     */
    public Callback loadedAd;
    /**
     * Created by each startTimeoutTimer and nulled by cancelTimeoutTimer.
     */
    private Handler timeoutHandler;

    /**
     * Set true only by the timeout runnable; cleared by setLoadedAd, startTimeoutTimer and
     * destroy. It is package-private so the inner event listeners of subclasses in this package
     * can read it.
     */
    boolean timedOut = false; // 超时标志
    public boolean destroyed = false;

    /**
     * Replacing the listener also clears timedOut, so events after an earlier timeout are accepted
     * again; a pending timer is not cancelled here.
     */
    public final void setLoadedAd(final Callback loadedAd) {
        this.loadedAd = loadedAd;
        this.timedOut = false;
    }

    public BaseAdProvider(Context context, AdProviderString adEntity) {
        this.context = context;
        this.adEntity = adEntity;
    }

    @Override
    public void destroy(Context context) {
        // A pending timeout is not cancelled here; if it fires later, the base onRequestTimeout
        // finds loadedAd null and only timedOut changes.
        destroyed = true;
        loadedAd = null;
        timedOut = false;
    }

    @Override
    final public AdProviderString isLoaded() {
        return adEntity;
    }

    // Timer相关

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            LOG.warn("Request timeout. AdProvider: " + adEntity);
            // The listener is notified before timedOut is set, so the flag still reads false
            // during that callback.
            onRequestTimeout();
            timedOut = true;
        }
    };

    /**
     * Overridable hook run on timeout; the default reports a load failure to the listener.
     */
    protected void onRequestTimeout() {
        if (loadedAd != null) {
            loadedAd.onAdFailedToLoad();
        }
    }

    protected final void startTimeoutTimer() {
        // Any earlier timer is cancelled first, so at most one timeout is pending per provider.
        cancelTimeoutTimer();
        timeoutHandler = new Handler(Looper.getMainLooper());
        timeoutHandler.postDelayed(timeoutRunnable, 10000);
        timedOut = false;
    }

    protected final void cancelTimeoutTimer() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
            timeoutHandler = null;
        }
    }
    //事件相关

    protected abstract String getAdUnitId();

    /**
     * Sends "ad_provider_state" with the event name, entity string and ad unit id; adEntity must
     * be non-null, or toString throws.
     */
    protected final void trackEvent(final String event) {
        if (!AdConfigManager.getInstance().isAdEnabled()) {
            return;
        }
        final String adProviderEntity = adEntity.toString();
        AnalyticsManager.getInstance().sendEvent("ad_provider_state",
                new AnalyticsManager.ParamBuilder().put("value", event)
                        .put("ad_provider_entity", adProviderEntity)
                        .put("ad_unit_id", getAdUnitId())
                        .params);
    }

    /**
     * Same shape as trackEvent but under "ad_provider_error", with the caller's error text as the
     * value.
     */
    protected final void logAdEvent(String errorCode) {
        if (!AdConfigManager.getInstance().isAdEnabled()) {
            return;
        }
        final String adProviderEntity = adEntity.toString();
        AnalyticsManager.getInstance().sendEvent("ad_provider_error",
                new AnalyticsManager.ParamBuilder()
                        .put("value", errorCode)
                        .put("ad_provider_entity", adProviderEntity)
                        .put("ad_unit_id", getAdUnitId())
                        .params);
    }

    protected final void reportLoadTime(long loadTime) {
        if (!AdConfigManager.getInstance().isAdEnabled()) {
            return;
        }
        final String adProviderEntity = adEntity.toString();
        // Buckets milliseconds into whole-second ranges with an inclusive lower bound: 999 gives
        // "0 ~ 1", 1000 gives "1 ~ 2", 5000 and above give ">5", and zero or less gives "0".
        String range;
        if (loadTime <= 0) {
            range = "0";
        } else if (loadTime < 1000) {
            range = "0 ~ 1";
        } else if (loadTime < 2000) {
            range = "1 ~ 2";
        } else if (loadTime < 3000) {
            range = "2 ~ 3";
        } else if (loadTime < 4000) {
            range = "3 ~ 4";
        } else if (loadTime < 5000) {
            range = "4 ~ 5";
        } else {
            range = ">5";
        }
        // region carries the vendor name from AdConfigManager.
        AnalyticsManager.getInstance().sendEvent("ad_provider_request_time",
                new AnalyticsManager.ParamBuilder()
                        .put("value", range)
                        .put("ad_provider_entity", adProviderEntity)
                        .put("ad_unit_id", getAdUnitId())
                        .put("region", AdConfigManager.getInstance().getVendorName())
                        .params);
    }
}
