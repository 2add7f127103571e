/*
 * Handles a submitted star rating. After calling AppConfig.setShouldAskForRate, five stars opens
 * this app's store page and any lower score opens a feedback email, and each branch logs its own
 * analytics event.
 */
package com.android.launcher3.setting.ui.rate;

import androidx.fragment.app.FragmentActivity;

import com.android.launcher3.helper.AppConfig;
import com.android.launcher3.helper.LauncherHelper;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.MarketLinkUtils;
import com.welvelix.common.ui.dialog.RateStarsDialog;

public class RateDialogFragment extends RateStarsDialog {
    @Override
    protected void onRated(int stars) {
        FragmentActivity activity = this.getActivity();
        // When the fragment is detached at the time a rating arrives, nothing is recorded or
        // opened.
        if (activity == null) {
            return;
        }

        AppConfig.setShouldAskForRate(activity);
        if (stars == 5) {
            MarketLinkUtils.openAppInMarket(activity, activity.getPackageName());

            AnalyticsManager.getInstance().sendEvent("click_rate_stars_5", null);
        } else {
            LauncherHelper.sendFeedbackEmail(activity);

            AnalyticsManager.getInstance().sendEvent("click_rate_stars_not_5", null);
        }
    }

    @Override
    protected final String getAppName() {
        return "DC Launcher";
    }
}
