/*
 * Schedules the daily report at most once per day and connects the report pipeline to analytics.
 * The constructor runs once through the double-checked singleton. It registers a sender that
 * forwards each report to AnalyticsManager as a "DailyReport_"-prefixed event, and registers the
 * preference handler under "PreferenceReport". reportIfNeeded compares the stored last-report time
 * with now; once a day has passed, it saves the new time and then enqueues DRService.
 */
package com.welvelix.common.dailyreport;

import android.content.Context;
import android.text.format.DateUtils;

import com.welvelix.common.PrefsHelper;
import com.welvelix.common.ThLogger;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.report.DataSender;
import com.welvelix.report.FeatureReporter;

import java.util.Map;

public class DRController {
    /**
     * log分类
     */
    public static final ThLogger logger = ThLogger.getLogger("DRController");

    private static volatile DRController instance;

    /**
     * Events go through AnalyticsManager.sendEvent, so its application must be set before any
     * report is sent.
     */
    private static final DataSender analyticsListener = new DataSender() {
        @Override
        public void send(String eventId, Map<String, String> parameters) {
            AnalyticsManager.getInstance().sendEvent("DailyReport_" + eventId, parameters);
        }
    };

    private DRController() {
        /**
         * 设置监听器
         */
        FeatureReporter.getInstance().dataSender = analyticsListener;

        FeatureReporter.getInstance().featureHandlers.put("PreferenceReport", new PreferenceReportHandler());

        configStore = new PrefsHelper("dr_config");
    }

    public static DRController getInstance() {
        if (instance == null) {
            synchronized (DRController.class) {
                if (instance == null) {
                    instance = new DRController();
                }
            }
        }
        return instance;
    }

    public long lastReportTime;

    public PrefsHelper configStore;

    /** Enqueues the daily report when a day has passed since the last one. */
    public final void reportIfNeeded(Context context) {
        lastReportTime = configStore.getLong(context, "last_report_time", 0);
        long now = System.currentTimeMillis();
        // With no stored time the default of 0 lets the first call proceed. If the last report was
        // at T, a call at T+23h returns early and a call at T+24h proceeds. The time is saved
        // before enqueuing, so a failed job still waits a day. A clock set backwards gives a
        // negative gap, which also returns early.
        if (now - lastReportTime < DateUtils.DAY_IN_MILLIS) {
            return;
        }
        lastReportTime = now;
        configStore.putLong(context, "last_report_time", now);
        DRService.enqueueReport(context);
    }
}
