/*
 * Notification reminder that suggests locking apps, using id 4 and notification id 180827. On top
 * of the base interval check it adds two limits: no reminder while app lock is already on, and
 * none once the stored count exceeds 4. The content names how many apps AppLockManager recommends,
 * and each successful remind raises the count.
 */
package com.alsato.boost.reminder.phoneboost;

import android.content.Context;
import android.text.Html;

import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.res.R;
import com.alsato.boost.reminder.business.ReminderSettings;
import com.alsato.boost.reminder.model.ReminderContent;
import com.welvelix.common.ThLogger;

public class AppLockReminder extends BaseReminder {

    private static final ThLogger LOG = ThLogger.forClass(AppLockReminder.class);

    public AppLockReminder(Context context) {
        super(context, 4);
    }

    @Override
    protected final long getMinRemindInterval() {
        // Four days, 345,600,000 ms; this fits in int arithmetic before it is widened to long.
        return 4 * 24 * 60 * 60 * 1000;
    }

    @Override
    public final boolean shouldRemind() {
        if (!super.shouldRemind()) {
            LOG.debug("Shouldn't remind because of min remind interval of the remind of AppLock.");
            return false;
        }

        if (AppLockSettings.isAppLockEnabled(context)) {
            LOG.debug("Shouldn't remind because AppLock is already enabled.");
            return false;
        }

        // From the -1 default the count passes 4 only after six successful reminders, since -1, 0,
        // 1, 2, 3 and 4 each allow one more.
        if (ReminderSettings.getRemindAppLockTimes(context) > 4) {
            LOG.debug("Shouldn't remind because remind times is reach the max times.");
            return false;
        }

        return true;
    }

    @Override
    public final long getLastRemindTime() {
        return ReminderSettings.getLastRemindAppLockTime(context);
    }

    @Override
    public final ReminderContent buildNotificationContent() {
        AppLockManager appLockManager = AppLockManager.getInstance(context);

        String[] recommendedApps = appLockManager.getRecommendedApps();
        // Null content makes BaseReminder.remind post nothing, so neither the remind time nor the
        // count changes.
        if (recommendedApps == null || recommendedApps.length <= 0) {
            LOG.debug("No recommend apps for applock.");
            return null;
        }

        ReminderContent content = new ReminderContent();
        // The number of apps chooses the plural form and also fills its placeholder; Html.fromHtml
        // renders any markup in the string.
        content.title = Html.fromHtml(context.getResources().getQuantityString(
                R.plurals.title_notification_applock, recommendedApps.length, recommendedApps.length));
        content.description = context.getString(R.string.notification_desc_applock);
        content.buttonText = context.getString(R.string.protect);
        content.iconResId = R.drawable.ic_notification_applock;
        content.smallIconResId = R.drawable.ic_notification_applock_small;
        content.actionId = "action_jump_feature_page_applock";

        return content;
    }

    @Override
    public final boolean remind() {
        // The count rises only when a notification was posted; by then the base call has already
        // stored the remind time.
        boolean remindResult = super.remind();
        if (remindResult) {
            ReminderSettings.setRemindAppLockTimes(context, ReminderSettings.getRemindAppLockTimes(context) + 1);
        }
        return remindResult;
    }

    @Override
    public final void setLastRemindTime(long lastRemindTime) {
        ReminderSettings.setLastRemindAppLockTime(context, lastRemindTime);
    }

    @Override
    public final int getNotificationId() {
        return 180827;
    }
}
