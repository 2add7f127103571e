/*
 * Supplies the list of recommended apps that AnalysisTimerTask moves to the end of its results. A
 * singleton keeps the application context and a cached list. getRecommendedApps fills that list
 * once from a bundled JSON resource, giving each entry the uid the tracker reports for its
 * package. When the resource gives no apps or cannot be read, it falls back to a fixed list.
 */
package com.alsato.boost.networkanalysis.speed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.alsato.boost.common.util.CollectionUtils;
import com.alsato.boost.networkanalysis.model.AppNetworkStats;
import com.alsato.boost.res.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.util.IoUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendedAppsLoader {

    @SuppressLint("StaticFieldLeak")
    private static volatile RecommendedAppsLoader instance;
    private static final ThLogger LOG = ThLogger.forClass(RecommendedAppsLoader.class);

    private Context context;
    private List<AppNetworkStats> recommendedApps;

    public static RecommendedAppsLoader getInstance(Context context) {

        if (instance == null) {
            synchronized (RecommendedAppsLoader.class) {
                if (instance == null) {
                    instance = new RecommendedAppsLoader(context);
                }
            }
        }
        return instance;
    }

    // private constructor suppresses
    // default public constructor
    private RecommendedAppsLoader(Context context) {

        // Keeping the application context means the static instance does not hold on to whichever
        // Activity first called getInstance.
        this.context = context.getApplicationContext();
        recommendedApps = new ArrayList<>();
    }

    final List<AppNetworkStats> getRecommendedApps() {
        // A filled cache is returned as is; an empty one, including after a failed or empty read,
        // makes each call read the resource again.
        if (!CollectionUtils.isEmpty(recommendedApps)) {
            return recommendedApps;
        }

        BufferedReader br = null;

        try {
            InputStream inputStream = context.getResources()
                    .openRawResource(R.raw.network_analysis_white_list);
            br = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder responseStringBuilder = new StringBuilder();

            String line;
            while ((line = br.readLine()) != null) {
                responseStringBuilder.append(line).append("\n");
            }

            // The resource must be a JSON object whose "apps" key is an array of package-name
            // strings; a missing key or a non-object text throws JSONException.
            JSONObject json = new JSONObject(responseStringBuilder.toString());
            JSONArray appsJson = json.getJSONArray("apps");
            int appJsonLength = appsJson.length();

            for (int i = 0; i < appJsonLength; i++) {
                String appName = appsJson.getString(i);
                // Empty names are skipped, so an array of only empty strings counts as no apps.
                if (!TextUtils.isEmpty(appName)) {
                    AppNetworkStats recommendedApp = new AppNetworkStats(appName);
                    recommendedApp.uid = NetworkUsageTracker.getInstance(context)
                            .getUid(appName);
                    recommendedApps.add(recommendedApp);
                }
            }

            if (CollectionUtils.isEmpty(recommendedApps)) {
                LOG.error("Get empty apps from json file");
                // The default list is not stored in the cache, so the next call tries the resource
                // again.
                return getDefaultApps();
            } else {
                return recommendedApps;
            }
        } catch (JSONException | IOException ignores) {
            LOG.error("Get recommend to lock apps from json file failed", ignores);
            // Clearing drops entries added before a parse error, so a partial list is never
            // cached.
            recommendedApps.clear();
            return getDefaultApps();
        } finally {
            // Runs on every path, including the early returns, so the reader is closed however the
            // method ends.
            IoUtils.closeQuietly(br);
        }
    }

    /**
     * Builds a new list of five fixed package names on each call, each with its uid looked up
     * through the tracker.
     */
    private List<AppNetworkStats> getDefaultApps() {
        List<AppNetworkStats> defaultAppList = new ArrayList<>();
        AppNetworkStats defaultApp = new AppNetworkStats("com.facebook.katana");
        defaultApp.uid = NetworkUsageTracker.getInstance(context).getUid("com.facebook.katana");
        defaultAppList.add(defaultApp);
        defaultApp = new AppNetworkStats("com.tencent.mm");
        defaultApp.uid = NetworkUsageTracker.getInstance(context).getUid("com.tencent.mm");
        defaultAppList.add(defaultApp);
        defaultApp = new AppNetworkStats("com.whatsapp");
        defaultApp.uid = NetworkUsageTracker.getInstance(context).getUid("com.whatsapp");
        defaultAppList.add(defaultApp);
        defaultApp = new AppNetworkStats("com.facebook.orca");
        defaultApp.uid = NetworkUsageTracker.getInstance(context).getUid("com.facebook.orca");
        defaultAppList.add(defaultApp);
        defaultApp = new AppNetworkStats("com.tencent.mobileqq");
        defaultApp.uid = NetworkUsageTracker.getInstance(context).getUid("com.tencent.mobileqq");
        defaultAppList.add(defaultApp);

        return defaultAppList;
    }
}
