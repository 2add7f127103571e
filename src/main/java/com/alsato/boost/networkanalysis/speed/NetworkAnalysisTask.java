/*
 * Holds the state of one repeating network analysis: the context, the Timer and TimerTask that
 * drive it, the callback to notify, and the last summary, which AnalysisTimerTask passes to the
 * tracker's refresh.
 */
package com.alsato.boost.networkanalysis.speed;

import android.content.Context;

import com.alsato.boost.networkanalysis.model.AppNetworkStats;
import com.alsato.boost.networkanalysis.model.NetworkSummary;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public final class NetworkAnalysisTask {
    Context context;
    public Timer timer;
    public TimerTask timerTask;

    public NetworkAnalysisTask(Context context) {
        this.context = context;
    }

    public AnalysisCallback callback;
    public NetworkSummary result;

    /**
     * Stops and forgets both the timer and its task; the null checks make a second call do
     * nothing.
     */
    public final void cancel() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public interface AnalysisCallback {
        void onResult(NetworkSummary summary, Set<AppNetworkStats> allApps);
    }
}
