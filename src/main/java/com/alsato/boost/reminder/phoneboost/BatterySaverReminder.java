/*
 * Notification reminder for the battery saver, with id 3, notification id 180826 and the base
 * two-day interval. shouldRemind adds the user's switch from ReminderSettings to the base time
 * check. The content counts the apps BatterySaverManager reports as running, and gives no
 * notification when there are none.
 */
package com.alsato.boost.reminder.phoneboost;

import android.content.Context;
import android.text.Html;

import com.alsato.boost.batterysaver.BatterySaverManager;
import com.alsato.boost.res.R;
import com.alsato.boost.reminder.business.ReminderSettings;
import com.alsato.boost.reminder.model.ReminderContent;
import com.welvelix.common.ThLogger;

public class BatterySaverReminder extends BaseReminder {

    private static final ThLogger LOG = ThLogger.forClass(BatterySaverReminder.class);

    public BatterySaverReminder(Context context) {
        super(context, 3);
    }

    @Override
    public final boolean shouldRemind() {
        // The time gate comes first, so the switch is read only after the interval has passed.
        if (!super.shouldRemind()) {
            LOG.debug("Shouldn't remind because of min remind interval of the remind of BatterySaver.");
            return false;
        }

        if (!ReminderSettings.isBatterySaverReminderEnabled(context)) {
            LOG.debug("Shouldn't remind because of BatterySaver remind is not enabled.");
            return false;
        }

        return true;
    }

    @Override
    public final long getLastRemindTime() {
        return ReminderSettings.getLastRemindBatterySaverTime(context);
    }

    @Override
    public final ReminderContent buildNotificationContent() {
        BatterySaverManager manager = BatterySaverManager.getInstance(context);
        int runningAppCount = manager.getRunningApps().size();

        // Zero running apps gives null content, so remind posts nothing and keeps the old remind
        // time.
        if (runningAppCount <= 0) {
            LOG.debug("No drain apps");
            return null;
        }

        ReminderContent content = new ReminderContent();
        // The app count chooses the plural form and fills its placeholder, so 1 app and 5 apps can
        // get different wording.
        content.title = Html.fromHtml(context.getResources().getQuantityString(
                R.plurals.title_notification_need_hibernate, runningAppCount, runningAppCount));
        content.description = context.getString(R.string.notification_desc_battery_saver);
        content.buttonText = context.getString(R.string.btn_hibernate);
        content.iconResId = R.drawable.img_notification_battery_drain_logo;
        content.smallIconResId = R.drawable.ic_notification_battery_small;
        content.actionId = "action_jump_feature_page_battery_saver";

        return content;
    }

    @Override
    public final void setLastRemindTime(long lastRemindTime) {
        ReminderSettings.setLastRemindBatterySaverTime(context, lastRemindTime);
    }

    @Override
    public final int getNotificationId() {
        // Fixed id shared by remind and cancel, different from the ids of the other shown
        // reminders.
        return 180826;
    }
}
