/*
 * Static accessors for reminder preferences kept in one PrefsHelper store: a junk-clean frequency,
 * on/off switches for three reminders, per-reminder last-remind timestamps, an app lock remind
 * counter and a general last-remind time. Each getter supplies its own default, and each setter
 * returns the boolean result of the PrefsHelper put. Reminders read their timestamp in
 * shouldRemind and write it after a successful notification.
 */
package com.alsato.boost.reminder.business;

import android.content.Context;

import com.welvelix.common.PrefsHelper;

public final class ReminderSettings {

    /**
     * All keys share this one store name, so every key string in the class must be distinct.
     */
    private static final PrefsHelper prefs = new PrefsHelper("notification_reminder");

    /**
     * Defaults to 1; JunkCleanReminder turns 0, 1 and 2 into one, three and seven days, and treats
     * any other value as never.
     */
    public static int getJunkCleanReminderFrequency(Context context) {
        return prefs.getInt(context, "frequency_junk_clean_reminder", 1);
    }

    public static boolean setJunkCleanReminderFrequency(Context context, int frequency) {
        return prefs.putInt(context, "frequency_junk_clean_reminder", frequency);
    }

    /**
     * On unless the user turns it off; the CPU cooler and battery saver switches use the same
     * default.
     */
    public static boolean isPhoneBoostReminderEnabled(Context context) {
        return prefs.getBoolean(context, "phone_boost_reminder_enabled", true);
    }

    public static boolean setPhoneBoostReminderEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "phone_boost_reminder_enabled", enabled);
    }

    public static boolean isCpuCoolerReminderEnabled(Context context) {
        return prefs.getBoolean(context, "cpu_cooler_reminder_enabled", true);
    }

    public static boolean setCpuCoolerReminderEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "cpu_cooler_reminder_enabled", enabled);
    }

    public static boolean isBatterySaverReminderEnabled(Context context) {
        return prefs.getBoolean(context, "battery_saver_reminder_enabled", true);
    }

    public static boolean setBatterySaverReminderEnabled(Context context, boolean enabled) {
        return prefs.putBoolean(context, "battery_saver_reminder_enabled", enabled);
    }

    /**
     * -1 means never reminded; BaseReminder.shouldRemind then sees a gap larger than the current
     * time and lets the reminder through.
     */
    public static long getLastRemindJunkCleanTime(Context context) {
        return prefs.getLong(context, "last_remind_junk_clean_time", -1L);
    }

    public static boolean setLastRemindJunkCleanTime(Context context, long time) {
        return prefs.putLong(context, "last_remind_junk_clean_time", time);
    }

    public static long getLastRemindPhoneBoostTime(Context context) {
        return prefs.getLong(context, "last_remind_phone_boost_time", -1L);
    }

    public static boolean setLastRemindPhoneBoostTime(Context context, long time) {
        return prefs.putLong(context, "last_remind_phone_boost_time", time);
    }

    public static long getLastRemindCpuCoolerTime(Context context) {
        return prefs.getLong(context, "last_remind_cpu_cooler_time", -1L);
    }

    public static boolean setLastRemindCpuCoolerTime(Context context, long time) {
        return prefs.putLong(context, "last_remind_cpu_cooler_time", time);
    }

    public static long getLastRemindBatterySaverTime(Context context) {
        return prefs.getLong(context, "last_remind_battery_saver_time", -1L);
    }

    public static boolean setLastRemindBatterySaverTime(Context context, long time) {
        return prefs.putLong(context, "last_remind_battery_saver_time", time);
    }

    public static long getLastRemindAppLockTime(Context context) {
        return prefs.getLong(context, "last_remind_applock_time", -1L);
    }

    public static boolean setLastRemindAppLockTime(Context context, long time) {
        return prefs.putLong(context, "last_remind_applock_time", time);
    }

    /**
     * Counts successful app lock reminders; AppLockReminder adds one after each successful
     * reminder, starting from the -1 default.
     */
    public static long getRemindAppLockTimes(Context context) {
        return prefs.getLong(context, "remind_applock_times", -1L);
    }

    public static boolean setRemindAppLockTimes(Context context, long time) {
        return prefs.putLong(context, "remind_applock_times", time);
    }

    public static long getLastRemindTime(Context context) {
        return prefs.getLong(context, "last_remind_time", -1L);
    }

    public static boolean setLastRemindTime(Context context, long time) {
        return prefs.putLong(context, "last_remind_time", time);
    }
}
