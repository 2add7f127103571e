/*
 * Base for providers whose TimedEventListener turns request, load and failure events into timeout
 * control, analytics and listener calls. It also records the fill time in loadedTime, and
 * isLoaded2 is true once that time is positive. Subclasses supply preload and getTimeout on top of
 * BaseAdProvider's abstract members.
 */
package com.welvelix.common.ad.provider2;

import android.content.Context;
import android.os.SystemClock;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.info.AdProviderString;
import com.welvelix.common.ad.listeners.AdOpenListener;
import com.welvelix.common.ad.provider_callbacks.ProviderCallback;

public abstract class TimedAdProvider<Callback extends AdOpenListener, EventReporter extends ProviderCallback> extends BaseAdProvider<Callback, EventReporter> {
    public static final ThLogger LOG4 = ThLogger.getLogger(ThLogger.decodeString("2B000E001E0912340700131E03261500190D3B0204"));
    private long requestStartTime;
    /**
     * elapsedRealtime of the last fill; nothing here resets it, so it stays positive after a later
     * failure or destroy.
     */
    public long loadedTime; // 0表示未加载

    public boolean isLoaded2() {
        return loadedTime > 0;
    }

    public abstract void preload(Context context);

    @Override
    public void destroy(Context context) {
        super.destroy(context);
    }

    /**
     * As an inner class it reads the enclosing provider's timedOut, loadedAd and timer; the
     * subclasses' event listeners extend it to add their own events.
     */
    public class TimedEventListener implements ProviderCallback {

        @Override
        public final void onAdFailed(String errorResponse) {
            if (timedOut) {
                LOG4.debug("Request already timeout");
                return;
            }
            // 更新状态
            cancelTimeoutTimer();
            trackEvent("error");
            logAdEvent(errorResponse);
            if (loadedAd != null) {
                loadedAd.onAdFailedToLoad();
            }
        }

        @Override
        public final void onAdLoaded() {
            if (timedOut) {
                LOG4.debug("Request already timeout");
                return;
            }
            // 记录Provider状态
            cancelTimeoutTimer();
            trackEvent("loaded");
            loadedTime = SystemClock.elapsedRealtime();
            // 记录加载时间
            if (requestStartTime > 0) {
                // The fill time also ends the load measurement: a request at 12000 ms and a load
                // at 13500 ms report 1500, bucketed as "1 ~ 2".
                long loadTime = loadedTime - requestStartTime;
                if (loadTime > 0) {
                    reportLoadTime(loadTime);
                }
            }
            if (loadedAd != null) {
                Callback callback = loadedAd;
                // A fill is delivered to the listener as onAdOpened.
                callback.onAdOpened();
            }
        }

        @Override
        public final void onAdRequested() {
            // startTimeoutTimer also clears timedOut, so a new request re-enables the other
            // handlers after an earlier timeout.
            requestStartTime = SystemClock.elapsedRealtime();
            startTimeoutTimer();
            trackEvent("request_for_load");
        }
    }

    public abstract long getTimeout();

    /**
     * Package-private, so only classes in this package, such as AppWallAdProvider and
     * InterstitialAdProvider, can extend it.
     */
    TimedAdProvider(Context context, AdProviderString adEntity) {
        super(context, adEntity);
    }
}
