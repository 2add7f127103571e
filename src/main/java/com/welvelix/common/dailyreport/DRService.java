package com.welvelix.common.dailyreport;

import android.content.Context;
import android.content.Intent;
import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.welvelix.common.ConfigKey;
import com.welvelix.common.RemoteConfigManager;
import com.welvelix.common.ThLogger;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.report.FeatureReporter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

 public class DRService extends JobIntentService {


    private static final ThLogger logger = ThLogger.getLogger("DRService");

    public static void enqueueReport(Context context) {
        // JobIntentService needs one fixed job id per service class, so every enqueue uses this
        // same id.
        enqueueWork(context, DRService.class, 2018112209, new Intent(context, DRService.class));
    }

    @Override
    protected final void onHandleWork(@NonNull  Intent intent) {
        String[] featureIds = RemoteConfigManager.getInstance().getStringArray("DailyReportFeatureIds");
        // A missing or empty id list ends the work without reporting anything.
        if (featureIds == null || featureIds.length <= 0) {
            logger.info("No ids to report");
            return;
        }

        Set<String> filteredFeatureIdSet;

        AndroidUtils.VersionInfo versionInfo = AndroidUtils.getVersionInfo(getApplicationContext(), getPackageName());
        if(versionInfo != null) {
            filteredFeatureIdSet = new HashSet<>();

            for (String featureId : featureIds) {
                // Looks up DailyReportMinAppVersionCode for this feature id; zero or a negative
                // value means no limit. With a minimum of 120, the feature is kept on version code
                // 130 and dropped on 110.
                long minVersionCode = RemoteConfigManager.getInstance().getLong(new ConfigKey("", new String[]{"DailyReportMinAppVersionCode", featureId}));
                if(minVersionCode <= 0 || versionInfo.versionCode >= minVersionCode) {
                    filteredFeatureIdSet.add(featureId);
                } else {
                    logger.info("Less than the min version code. FeatureId: " + featureId + ", MinVersionCode: " + minVersionCode);
                }
            }
        } else {
            // Without version info no filtering is possible, so every id is reported. Here, as in
            // the filtered path, the set drops duplicate ids.
            filteredFeatureIdSet = new HashSet<>(Arrays.asList(featureIds));
        }

        FeatureReporter.getInstance().reportFeatures(this, filteredFeatureIdSet);
    }
}
