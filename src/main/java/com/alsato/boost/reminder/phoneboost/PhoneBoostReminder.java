package com.alsato.boost.reminder.phoneboost;

import android.content.Context;
import android.text.Html;

import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.model.MemoryInfo;
import com.alsato.boost.reminder.business.ReminderSettings;
import com.alsato.boost.reminder.model.ReminderContent;
import com.alsato.boost.res.R;
import com.welvelix.common.ThLogger;

public class PhoneBoostReminder extends BaseReminder {

    private static final ThLogger LOG = ThLogger.forClass(PhoneBoostReminder.class);

    public PhoneBoostReminder(Context context) {
        super(context, 1);
    }

    @Override
    public final boolean shouldRemind() {
        // The interval is the two-day default from BaseReminder.
        if (!super.shouldRemind()) {
            LOG.debug("Shouldn't remind because of min remind interval of the remind of PhoneBoost.");
            return false;
        }

        if (!ReminderSettings.isPhoneBoostReminderEnabled(context)) {
            LOG.debug("Shouldn't remind because of PhoneBoost remind is not enabled.");
            return false;
        }

        if (!PhoneBoostManager.getInstance(context).boostManager.needBoost()) {
            LOG.debug("Shouldn't remind because the phone was boosted lately.");
            return false;
        }

        return true;
    }

    @Override
    public final long getLastRemindTime() {
        return ReminderSettings.getLastRemindPhoneBoostTime(context);
    }

    @Override
    public final ReminderContent buildNotificationContent() {
        MemoryInfo memoryInfo = PhoneBoostManager.getInstance(context).boostManager.getMemoryInfo();
        // Without a memory reading there is nothing to tell, and remind returns false.
        if (memoryInfo.totalBytes <= 0) {
            LOG.debug("No memory info");
            return null;
        }

        ReminderContent content = new ReminderContent();
        content.title = Html.fromHtml(context.getString(R.string.title_notification_need_boost, memoryInfo.getUsagePercent()));
        content.description = context.getString(R.string.notification_desc_phone_boost);
        content.buttonText = context.getString(R.string.boost);
        content.iconResId = R.drawable.img_notification_boost_logo;
        content.smallIconResId = R.drawable.ic_notification_boost_small;
        content.actionId = "action_jump_feature_page_phone_booster";

        return content;
    }

    @Override
    public final void setLastRemindTime(long lastRemindTime) {
        ReminderSettings.setLastRemindPhoneBoostTime(context, lastRemindTime);
    }

    @Override
    public final int getNotificationId() {
        return 180814;
    }
}
