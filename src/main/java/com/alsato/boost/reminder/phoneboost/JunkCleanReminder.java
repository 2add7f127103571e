/*
 * Notification reminder for junk cleaning, with id 0 and notification id 180813, whose interval
 * comes from the user's frequency setting rather than a fixed value. shouldRemind adds two one-day
 * quiet periods to the base check: one after first install and one after the last clean. The
 * content states how many whole days have passed since the last clean, or since install when no
 * clean is recorded.
 */
package com.alsato.boost.reminder.phoneboost;

import android.content.Context;
import android.text.Html;

import com.alsato.boost.BoostManager;
import com.alsato.boost.res.R;
import com.alsato.boost.reminder.business.ReminderSettings;
import com.alsato.boost.junkclean.JunkCleanPrefs;
import com.alsato.boost.reminder.model.ReminderContent;
import com.welvelix.common.ThLogger;

public class JunkCleanReminder extends BaseReminder {

    private static final ThLogger LOG = ThLogger.forClass(JunkCleanReminder.class);

    public JunkCleanReminder(Context context) {
        super(context, 0);
    }

    @Override
    public final boolean shouldRemind() {
        if (!super.shouldRemind()) {
            LOG.debug("Shouldn't remind because of min remind interval of the remind of JunkClean.");
            return false;
        }

        // The install time comes from the BoostManager config; 86,400,000 ms is one day.
        long timeAfterFirstInstall = System.currentTimeMillis() - BoostManager.getInstance().config.getFirstInstallTime(context);
        if (timeAfterFirstInstall < 86400000L) {
            LOG.debug("Shouldn't remind because it is in 1 day after first install.");
            return false;
        }

        long timeAfterLastClean = System.currentTimeMillis() - JunkCleanPrefs.getLastCleanTime(context);
        // The positive check lets a clean time later than now through, and a stored 0 gives a gap
        // far above one day, so it passes too.
        if (timeAfterLastClean > 0 && timeAfterLastClean < 86400000L) {
            LOG.debug("Shouldn't remind because of min clean interval of the last JunkClean.");
            return false;
        }

        return true;
    }

    @Override
    protected final long getMinRemindInterval() {
        long minJunkRemindInterval = ReminderSettings.getJunkCleanReminderFrequency(context);

        // 0: daily, 1: every three days, 2: weekly, anything else: never
        if (minJunkRemindInterval == 0) {
            minJunkRemindInterval = 86400000L;
        } else if (minJunkRemindInterval == 1) {
            minJunkRemindInterval = 259200000L;
        } else if (minJunkRemindInterval == 2) {
            minJunkRemindInterval = 604800000L;
        } else {
            // -1 makes BaseReminder.shouldRemind return false before any time comparison, so the
            // reminder never fires.
            minJunkRemindInterval = -1;
        }

        return minJunkRemindInterval;
    }

    @Override
    public final long getLastRemindTime() {
        return ReminderSettings.getLastRemindJunkCleanTime(context);
    }

    @Override
    public final ReminderContent buildNotificationContent() {
        long currentTime = System.currentTimeMillis();
        long lastCompletedScanTime = JunkCleanPrefs.getLastCleanTime(context);
        // A last clean time of 0 means none was recorded, so days are counted from install.
        // Example: 2.5 days truncates to 2, and anything under one day gives 0, which is raised to
        // 1 so the title never shows zero days.
        int uncleanIntervalDay = (int) ((currentTime - (lastCompletedScanTime == 0 ?
                BoostManager.getInstance().config.getFirstInstallTime(context) : lastCompletedScanTime)) / 86400000L);
        if (uncleanIntervalDay <= 0) {
            uncleanIntervalDay = 1;
        }

        ReminderContent content = new ReminderContent();
        content.title = Html.fromHtml(context.getResources().getQuantityString(
                R.plurals.title_notification_need_clean, uncleanIntervalDay, uncleanIntervalDay));
        content.description = context.getString(R.string.notification_desc_junk_clean);
        content.buttonText = context.getString(R.string.btn_notification_clean);
        content.iconResId = R.drawable.img_notification_clean_logo;
        content.smallIconResId = R.drawable.ic_notification_junk_clean_small;
        content.actionId = "action_jump_feature_page_junk_clean";

        return content;
    }

    @Override
    public final void setLastRemindTime(long lastRemindTime) {
        ReminderSettings.setLastRemindJunkCleanTime(context, lastRemindTime);
    }

    @Override
    public final int getNotificationId() {
        return 180813;
    }
}
