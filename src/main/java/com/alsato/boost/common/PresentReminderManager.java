/*
 * Holds one process-wide manager whose inner receiver runs a fixed sequence on each broadcast. It
 * first tries to open the charge report screen, judged by saved charge start and end times and a
 * preference interval. Only if no report was opened does it try to start an auto boost scan,
 * limited by the last boost time and an interval that falls back from a debug value, to a
 * configured value, to 30 minutes. In every case it then enqueues the notification reminder job.
 * Shared state, the last report open time and the scanning flag, stops repeated broadcasts from
 * restarting either step too soon.
 */
package com.alsato.boost.common;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alsato.boost.autoboost.business.AutoBoostManager;
import com.alsato.boost.autoboost.business.AutoBoostSettings;
import com.alsato.boost.autoboost.task.AutoBoostTask;
import com.alsato.boost.chargemonitor.core.BatteryUtils;
import com.alsato.boost.chargemonitor.core.ChargeMonitorManager;
import com.alsato.boost.chargemonitor.core.ChargeMonitorPrefs;
import com.alsato.boost.chargemonitor.ui.activity.ChargeMonitorActivity;
import com.alsato.boost.main.service.NotificationReminderJobIntentService;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.welvelix.common.AsyncTaskUtils;
import com.welvelix.common.ThLogger;

public class PresentReminderManager {

    public static final ThLogger logger = ThLogger.forClass(PresentReminderManager.class);

    /**
     * Holds only the application context, taken in the constructor, so this static reference does
     * not keep an activity alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile PresentReminderManager sInstance;

    public Context appContext;

    /**
     * Double-checked locking: the volatile field lets the unlocked first read see a fully built
     * instance, and the second check inside the lock stops two threads from both creating one. The
     * first caller's context is used and later contexts are ignored.
     */
    public static PresentReminderManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PresentReminderManager.class) {
                if (sInstance == null) {
                    sInstance = new PresentReminderManager(context);
                }
            }
        }
        return sInstance;
    }

    private PresentReminderManager(Context context) {
        appContext = context.getApplicationContext();
    }


    /**
     * Inner class so it can read appContext. Created at start as
     * presentReminderManager.new UserPresentReceiver().
     */
    public final class UserPresentReceiver extends BroadcastReceiver {
        public UserPresentReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("UserPresentReceiver onReceive");

            // Set only when the charge report activity is started; it decides whether the auto
            // boost branch runs.
            boolean reportShowed = false;
            ChargeMonitorManager chargeMonitorManager = ChargeMonitorManager.getInstance(appContext);
            // Show ChargeMonitor report activity
            if (!chargeMonitorManager.isMonitoringEnabled()) {
                ChargeMonitorManager.LOG.debug("No enabled. Don't startAnimation monitor page");
            } else {
                // Without saved charge data there are no times to test, so the report is skipped.
                if (chargeMonitorManager.chargeStatusData == null) {
                    ChargeMonitorManager.LOG.warn("mChargeStatusData is null");
                } else {
                    // 如果在startAnimation之后，startAnimation页面显示开启了一次，就不再显示报告页面
                    long lastOpenMonitorPageTime = ChargeMonitorPrefs.getLastOpenMonitorPageTime(chargeMonitorManager.appContext);
                    // Skips the report when the monitor page was already opened after this charge
                    // ended. The test applies only when both times are positive.
                    if (chargeMonitorManager.chargeStatusData.endTime > 0 && lastOpenMonitorPageTime > 0 && chargeMonitorManager.chargeStatusData.endTime < lastOpenMonitorPageTime) {
                        ChargeMonitorManager.LOG.debug("Already startAnimation monitor page after endCharge. Don't show charge report again.");
                    } else {
                        long showChargeReportInterval = ChargeMonitorPrefs.getShowChargeReportInterval(chargeMonitorManager.appContext);
                        // Waits until the charge started at least one report interval ago, e.g.
                        // with a 10 minute interval, a charge started 4 minutes ago is skipped.
                        if (System.currentTimeMillis() - chargeMonitorManager.chargeStatusData.startTime < showChargeReportInterval) {
                            ChargeMonitorManager.LOG.debug("Start charge time is in delay time, not show charge report charge report.");
                        } else {
                            // Rate-limits on the last page open, using the same interval. A last
                            // open time of 0 makes the difference equal the current time, which
                            // passes.
                            if (System.currentTimeMillis() - lastOpenMonitorPageTime < showChargeReportInterval) {
                                ChargeMonitorManager.LOG.debug("Last startAnimation monitor page is in delay time, not show charge report charge report.");
                            } else {
                                boolean intervalValid = true;
                                // Only a finished charge (endTime > 0) is checked here; a charge
                                // still in progress keeps intervalValid true.
                                if (chargeMonitorManager.chargeStatusData.endTime > 0) {
                                    long chargingInterval = chargeMonitorManager.chargeStatusData.endTime - chargeMonitorManager.chargeStatusData.startTime;
                                    if (chargingInterval < 0) {
                                        ChargeMonitorManager.LOG.warn("Charging interval is minus. Interval:" + chargingInterval);
                                        intervalValid = false;
                                    } else if (chargingInterval < showChargeReportInterval) {
                                        ChargeMonitorManager.LOG.warn("Charging interval is less than min interval. Interval:" + chargingInterval);
                                        intervalValid = false;
                                    } else {
                                        long intervalSinceEndCharging = System.currentTimeMillis() - chargeMonitorManager.chargeStatusData.endTime;
                                        // 30 minutes
                                        final long showReportMaxInterval = 1800000L;
                                        // A negative gap means the end time lies in the future.
                                        // That gap, or one of more than 30 minutes since charging
                                        // ended, rejects the report.
                                        if (intervalSinceEndCharging < 0 || intervalSinceEndCharging > showReportMaxInterval) {
                                            ChargeMonitorManager.LOG.warn("intervalSinceEndCharging is more than max interval. Interval:" + intervalSinceEndCharging + ", max interval: " + showReportMaxInterval);
                                            intervalValid = false;
                                        }
                                    }
                                }

                                boolean shouldShowReport = false;
                                if (intervalValid) {
                                    // Rejects only the combination of a recorded start, a
                                    // chargeType of 0 or less, and the battery not charging now;
                                    // any other combination shows the report.
                                    if (chargeMonitorManager.chargeStatusData.startTime > 0 && chargeMonitorManager.chargeStatusData.chargeType <= 0 && !BatteryUtils.isCharging(chargeMonitorManager.appContext)) {
                                        ChargeMonitorManager.LOG.error("Start Charging time have value and end charge has no value, but it is not charging, don't show charge report");
                                    } else {
                                        shouldShowReport = true;
                                    }
                                }

                                if (shouldShowReport) {
                                    ChargeMonitorManager.LOG.info("Show Charge Report");
                                    Intent intent1 = new Intent(chargeMonitorManager.appContext, ChargeMonitorActivity.class);
                                    // Required because the activity is started from the
                                    // application context, not from an activity.
                                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    chargeMonitorManager.appContext.startActivity(intent1);

                                    // Saving the open time feeds the after-charge and rate-limit
                                    // checks above on later broadcasts.
                                    ChargeMonitorPrefs.setLastOpenMonitorPageTime(chargeMonitorManager.appContext, System.currentTimeMillis());

                                    chargeMonitorManager.dismissOverchargeNotification();

                                    reportShowed = true;
                                }
                            }
                        }
                    }
                }

            }

            // Auto boost is tried only when no charge report was opened, so at most one of the two
            // is started per broadcast.
            if (!reportShowed) {
                //尝试弹出自动optimize
                AutoBoostManager autoBoostManager = AutoBoostManager.getInstance(appContext);
                if (!autoBoostManager.shouldAutoBoost()) {
                    AutoBoostManager.LOG.debug("Not enabled, don't startScanning auto optimize");
                } else {
                    // The flag is set further down before the task runs, so a broadcast that
                    // arrives while a scan is running stops here.
                    if (autoBoostManager.mScanning) {
                        AutoBoostManager.LOG.debug("Already started");
                    } else {
                        if (!PhoneBoostManager.getInstance(autoBoostManager.mContext).boostManager.needBoost()) {
                            AutoBoostManager.LOG.debug("No need to boost, skip auto boost");
                        } else {

                            long lastOpenTime = AutoBoostSettings.getLastOpenAutoBoostTime(autoBoostManager.mContext);

                            // Interval lookup order: the debug value if positive, else the
                            // configured value if positive, else 30 minutes.
                            long boostInterval = AutoBoostSettings.getDebugAutoBoostInterval(autoBoostManager.mContext);
                            if (boostInterval <= 0) {
                                boostInterval = AutoBoostSettings.getAutoBoostInterval(autoBoostManager.mContext);
                            }
                            if (boostInterval <= 0) {
                                // Default: 30 minutes
                                boostInterval = 1800000L;
                            }
                            long currentTime = System.currentTimeMillis();
                            // Skips only when the last open is in the past and less than one
                            // interval ago. For example, with a 30 minute interval, a last open 10
                            // minutes ago skips, while a last open time later than now lets the
                            // boost start.
                            if (currentTime > lastOpenTime && currentTime - lastOpenTime < boostInterval) {
                                AutoBoostManager.LOG.debug("Not the time to open auto boost");
                            } else {
                                AutoBoostManager.LOG.debug("==> Start Auto PhoneBoost");
                                // Set before the task is executed; the task reports back through
                                // the manager's scan listener.
                                autoBoostManager.mScanning = true;

                                AutoBoostTask autoBoostTask = new AutoBoostTask(autoBoostManager.mContext);
                                autoBoostTask.listener = autoBoostManager.mScanListener;
                                AsyncTaskUtils.execute(autoBoostTask);
                            }
                        }
                    }
                }
            }

            // Runs on every broadcast, whatever the two branches above did.
            NotificationReminderJobIntentService.enqueueReminder(appContext);
        }
    }

}
