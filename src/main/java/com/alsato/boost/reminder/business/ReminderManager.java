/*
 * Process-wide holder for reminder operations, built once from the application context.
 * createReminder maps an id from 0 to 4 to a concrete reminder, and dismissNotification uses it to
 * cancel the notification of a queued id. pendingIds is a public queue that other code fills; this
 * class only removes ids from it.
 */
package com.alsato.boost.reminder.business;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.reminder.phoneboost.AppLockReminder;
import com.alsato.boost.reminder.phoneboost.BatterySaverReminder;
import com.alsato.boost.reminder.phoneboost.CpuCoolerReminder;
import com.alsato.boost.reminder.phoneboost.JunkCleanReminder;
import com.alsato.boost.reminder.phoneboost.PhoneBoostReminder;
import com.alsato.boost.reminder.phoneboost.Reminder;
import com.welvelix.common.ThLogger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class ReminderManager {

    public static final ThLogger LOG = ThLogger.forClass(ReminderManager.class);

    @SuppressLint("StaticFieldLeak")
    private static volatile ReminderManager instance;
    public Context context;

    public Queue<Integer> pendingIds = new LinkedList<>();

    /**
     * Double-checked locking on the volatile field; the context passed on later calls is ignored.
     */
    public static ReminderManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ReminderManager.class) {
                if (instance == null) {
                    instance = new ReminderManager(context);
                }
            }
        }
        return instance;
    }

    private ReminderManager(Context context) {
        // Keeps only the application context, so the static instance does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    public final void setJunkCleanReminderFrequency(int frequency) {
        ReminderSettings.setJunkCleanReminderFrequency(context, frequency);
    }

    public final void dismissNotification(int remindId) {
        if (pendingIds == null || pendingIds.isEmpty()) {
            return;
        }

        // Scans the whole queue instead of stopping at the first match, so every duplicate of the
        // id is removed and the cancel runs once per duplicate.
        Iterator<Integer> iterator = pendingIds.iterator();
        while (iterator.hasNext()) {
            int id = iterator.next();
            if (remindId == id) {
                Reminder reminder = createReminder(id);
                if (reminder != null) {
                    ReminderManager.LOG.debug("==> dismissBoostNotificationAfterClean");
                    reminder.cancel();
                }
                // Removes through the iterator, which LinkedList supports during iteration.
                iterator.remove();
            }
        }
    }

    /**
     * Returns null for any id outside 0 to 4; the ids match those the reminder classes pass to
     * BaseReminder, for example 3 for the battery saver.
     */
    public final Reminder createReminder(int remindId) {
        switch (remindId) {
            case 0:{
                return new JunkCleanReminder(context);
            }
            case 1:{
                return new PhoneBoostReminder(context);
            }
            case 2:{
                return new CpuCoolerReminder(context);
            }
            case 3:{
                return new BatterySaverReminder(context);
            }
            case 4:{
                return new AppLockReminder(context);
            }
            default: {
                return null;
            }
        }
    }
}
