/*
 * Runs one refresh of per-app traffic on a Timer thread and hands the result to the owning
 * NetworkAnalysisTask's callback. It asks the tracker for a new summary based on the task's last
 * result. It then reorders the app list so that apps from the recommended list come last.
 */
package com.alsato.boost.networkanalysis.speed;

import com.alsato.boost.networkanalysis.NetworkStatusHelper;
import com.alsato.boost.networkanalysis.model.AppNetworkStats;
import com.alsato.boost.networkanalysis.model.NetworkSummary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;

public final class AnalysisTimerTask extends TimerTask {
    final NetworkAnalysisTask task;

    public AnalysisTimerTask(NetworkAnalysisTask task) {
        this.task = task;

    }

    @Override
    public final void run() {

        NetworkStatusHelper helper = NetworkStatusHelper.getInstance(task.context);
        NetworkSummary newResultSummary = helper.analyzer.refreshTraffic(task.result);
        // Move recommended apps to the end of list
        List<AppNetworkStats> totalAppList = newResultSummary.apps;
        List<AppNetworkStats> recentAppList = new ArrayList<>(totalAppList.size());
        List<AppNetworkStats> speedUpAppList = RecommendedAppsLoader.getInstance(task.context).getRecommendedApps();
        Set<AppNetworkStats> allApps = new HashSet<>();
        // Matching uses the list's contains, so AppNetworkStats equality decides what counts as
        // recommended. Example: apps [A, R, B] with R recommended end as A and B sorted by their
        // natural order, followed by R; allApps then holds only A and B.
        Iterator<AppNetworkStats> iterator = totalAppList.iterator();
        while (iterator.hasNext()) {
            AppNetworkStats currentStats = iterator.next();
            if (speedUpAppList.contains(currentStats)) {
                recentAppList.add(currentStats);
                iterator.remove();
            } else {
                allApps.add(currentStats);
            }
        }
        Collections.sort(totalAppList);
        totalAppList.addAll(recentAppList);
        newResultSummary.apps = totalAppList;
        // With no callback set, the refresh still runs but its result is dropped.
        if (task.callback != null) {
            task.callback.onResult(newResultSummary, allApps);
        }
    }
}
