/*
 * Polls traffic in an endless loop and posts device-wide upload and download speeds on the default
 * EventBus. Each cycle rebuilds the shared tracker's per-app snapshot, sleeps about four seconds,
 * then refreshes that snapshot against the current counters. It then posts a NetworkSpeedEvent
 * carrying the label of the first app in the refreshed list. Both snapshot steps run only when the
 * API level is below 23 or usage access is granted.
 */
package com.alsato.boost.networkanalysis.speed;

import android.net.TrafficStats;
import android.os.Build;

import com.alsato.boost.common.PermissionGuideUtils;
import com.alsato.boost.common.util.CollectionUtils;
import com.alsato.boost.networkanalysis.model.NetworkSpeedEvent;

import org.greenrobot.eventbus.EventBus;

public final class NetworkTrafficRunnable implements Runnable {
	
	final NetworkUsageTracker tracker;
	
	public NetworkTrafficRunnable(NetworkUsageTracker tracker) {
		this.tracker = tracker;
	}
	
	@Override
	public final void run() {
		//noinspection InfiniteLoopStatement
		for (; ; ) {
			// Reloading every cycle resets each app's baseline counters, so the refresh below
			// measures only the traffic of the sleep window.
			if (Build.VERSION.SDK_INT < 23 || PermissionGuideUtils.isUsageGranted(tracker.appContext)) {
				tracker.usageSnapshot = tracker.loadTrafficStats();
			}
			try {
				// An interrupt only ends this wait early and is logged; the loop keeps running.
				Thread.sleep(4000L);
			} catch (InterruptedException e) {
				NetworkUsageTracker.LOG.error(e);
			}
			
			try {
				long currentRxBytes = TrafficStats.getTotalRxBytes();
				long currentTxBytes = TrafficStats.getTotalTxBytes();
				
				if (Build.VERSION.SDK_INT < 23 || PermissionGuideUtils.isUsageGranted(tracker.appContext)) {
					tracker.usageSnapshot = tracker.refreshTraffic(tracker.usageSnapshot);
				}
				
				String topApp = "";
				if (tracker.usageSnapshot != null && !CollectionUtils.isEmpty(tracker.usageSnapshot.apps)) {
					topApp = tracker.usageSnapshot.apps.get(0).label;
				}
				
				// Deltas since the last post are divided by 4 to turn the four-second window into
				// bytes per second, e.g. 8,000 new tx bytes gives 2,000. The first cycle measures
				// from the tracker's construction.
				NetworkSpeedEvent speedEvent = new NetworkSpeedEvent(
						(int) ((currentTxBytes - tracker.lastTotalTxBytes) / 4), (int) (currentRxBytes - tracker.lastTotalRxBytes) / 4, topApp);
				
				EventBus.getDefault().post(speedEvent);
				tracker.lastTotalRxBytes = currentRxBytes;
				tracker.lastTotalTxBytes = currentTxBytes;
			} catch (Exception e) {
				NetworkUsageTracker.LOG.error(e);
			}
		}
	}
}
