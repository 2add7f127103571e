/*
 * Notification reminder for CPU cooling, with id 2, notification id 180815 and the base two-day
 * interval. Besides the base time check, it needs its user switch on and a stored temperature of
 * at least 30.0 from CpuCoolerManager's prefs. Its content is fixed text with no count, so remind
 * always gets content to post.
 */
package com.alsato.boost.reminder.phoneboost;

import android.content.Context;
import android.text.Html;

import com.alsato.boost.res.R;
import com.alsato.boost.reminder.business.ReminderSettings;
import com.alsato.boost.cpucooler.CpuCoolerManager;
import com.alsato.boost.reminder.model.ReminderContent;
import com.welvelix.common.ThLogger;

public class CpuCoolerReminder extends BaseReminder {

    private static final ThLogger LOG = ThLogger.forClass(CpuCoolerReminder.class);

    public CpuCoolerReminder(Context context) {
        super(context, 2);
    }

    @Override
    public final boolean shouldRemind() {
        if (!super.shouldRemind()) {
            LOG.debug("Shouldn't remind because of min remind interval of the remind of CpuCooler.");
            return false;
        }

        if (!ReminderSettings.isCpuCoolerReminderEnabled(context)) {
            LOG.debug("Shouldn't remind because of CpuCooler remind is not enabled.");
            return false;
        }

        CpuCoolerManager manager = CpuCoolerManager.getInstance(context);
        // Example: a stored 29.9 blocks the reminder, while exactly 30.0 lets it through.
        if (manager.prefs.getTemperature() < 30.0F) {
            LOG.debug("Shouldn't remind because of CpuCooler is under bottom line");
            return false;
        }

        return true;
    }

    @Override
    public final long getLastRemindTime() {
        return ReminderSettings.getLastRemindCpuCoolerTime(context);
    }

    @Override
    public final ReminderContent buildNotificationContent() {
        ReminderContent content = new ReminderContent();
        // Html.fromHtml renders any markup in the title string; the description and button text
        // stay plain.
        content.title = Html.fromHtml(context.getString(R.string.title_notification_need_cool));
        content.description = context.getString(R.string.notification_desc_cpu_cooler);
        content.buttonText = context.getString(R.string.btn_notification_cool);
        content.iconResId = R.drawable.img_notification_cool_logo;
        content.smallIconResId = R.drawable.ic_notification_cpu_small;
        content.actionId = "action_jump_feature_page_cpu_cooler";

        return content;
    }

    @Override
    public final void setLastRemindTime(long lastRemindTime) {
        ReminderSettings.setLastRemindCpuCoolerTime(context, lastRemindTime);
    }

    @Override
    public final int getNotificationId() {
        return 180815;
    }
}
