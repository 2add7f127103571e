/*
 * Turns a jump intent into the matching feature screen, choosing the target by comparing its
 * action with fixed action strings, ignoring case. handleJumpIntent returns false for a null
 * intent, a null action or any action it does not know, so callers can fall back to their own
 * handling. Every matched action records an enter event with the feature name and the intent's
 * "source" extra, and the method then returns true. Plain screens go through startFeatureActivity,
 * while app lock needs an Activity context.
 */
package com.alsato.boost.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alsato.boost.applock.AppLockHelper;
import com.alsato.boost.batterysaver.ui.activity.BatterySaverLandingActivity;
import com.alsato.boost.common.EnterEventLogger;
import com.alsato.boost.cpucooler.ui.activity.CpuCoolerActivity;
import com.alsato.boost.junkclean.ui.activity.ScanJunkActivity;
import com.alsato.boost.networkanalysis.ui.activity.NetworkAnalysisMainActivity;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanMainActivity;
import com.alsato.boost.phoneboost.ui.activity.ScanMemoryActivity;
import com.welvelix.common.ThLogger;

public class FeatureJumpHelper {

    private static final ThLogger logger = ThLogger.forClass(FeatureJumpHelper.class);

    public static boolean handleJumpIntent(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return false;
        }

        String action = intent.getAction();
        logger.debug("action: " + action);
        String analyticsFeatureName = null;

        if ("action_jump_feature_page_junk_clean".equalsIgnoreCase(action)) {
            analyticsFeatureName = "junk_clean";
            startFeatureActivity(context, ScanJunkActivity.class);
        } else if ("action_jump_feature_page_phone_booster".equalsIgnoreCase(action)) {
            analyticsFeatureName = "memory_boost";
            startFeatureActivity(context, ScanMemoryActivity.class);
        } else if ("action_jump_feature_page_cpu_cooler".equalsIgnoreCase(action)) {
            analyticsFeatureName = "cpu_cooler";
            startFeatureActivity(context, CpuCoolerActivity.class);
        } else if ("action_jump_feature_page_notification_clean".equalsIgnoreCase(action)) {
            analyticsFeatureName = "notification_cleaner";
            startFeatureActivity(context, NotificationCleanMainActivity.class);
        } else if ("action_jump_feature_page_network_analysis".equalsIgnoreCase(action)) {
            analyticsFeatureName = "network_analysis";
            startFeatureActivity(context, NetworkAnalysisMainActivity.class);
        } else if ("action_jump_feature_page_battery_saver".equalsIgnoreCase(action)) {
            analyticsFeatureName = "battery_saver";
            startFeatureActivity(context, BatterySaverLandingActivity.class);
        } else if ("action_jump_feature_page_applock".equalsIgnoreCase(action)) {
            analyticsFeatureName = "app_lock";
            // App lock setup needs an Activity; any other context only logs an error, yet the
            // enter event is still recorded and true is returned.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // Called in this order: preparation first, then setup with the Activity.
                AppLockHelper.prepareAppLock(context);
                AppLockHelper.startAppLockSetup(activity);
            } else {
                logger.error("Context is not activity. Failed to start applock ");
            }
        } else {
            return false;
        }

        // Each matched branch sets a name, so this is reached with a name for every handled
        // action.
        if (!TextUtils.isEmpty(analyticsFeatureName)) {
            // The "source" extra may be missing, in which case null is passed on to the logger.
            String source = intent.getStringExtra("source");
            EnterEventLogger.logEnter(analyticsFeatureName, source);
        }

        return true;
    }

    private static void startFeatureActivity(
            Context context, Class<? extends Activity> activityClass) {
        Intent homeIntent = new Intent(context, activityClass);
        // Starting an activity from a non-Activity context, such as an application or service,
        // needs a new task; without this flag Android throws on startActivity.
        if (!(context instanceof Activity)) {
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(homeIntent);
    }
}
