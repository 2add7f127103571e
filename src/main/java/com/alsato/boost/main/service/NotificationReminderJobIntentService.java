/*
 * Background job that sends at most one reminder per run, throttled by the last reminder time in
 * ReminderSettings. It asks ReminderManager for a reminder of each of five types and keeps those
 * whose shouldRemind is true. It then chooses one, with type 0 first, otherwise at random, and
 * sends it. On success it records the time and updates the manager's pendingIds queue, cancelling
 * the oldest other type's notification once two are pending.
 */
package com.alsato.boost.main.service;

import android.content.Context;
import android.content.Intent;
import androidx.core.app.JobIntentService;

import com.alsato.boost.reminder.business.ReminderManager;
import com.alsato.boost.reminder.business.ReminderSettings;
import com.alsato.boost.reminder.phoneboost.Reminder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NotificationReminderJobIntentService extends JobIntentService {
    /**
     * Enqueues the work under a fixed job id. The intent carries no extras because onHandleWork
     * reads nothing from it.
     */
    public static void enqueueReminder(Context context) {
        Intent intent = new Intent(context, NotificationReminderJobIntentService.class);
        enqueueWork(context, NotificationReminderJobIntentService.class, 180908, intent);
    }

    @Override
    protected final void onHandleWork(Intent intent) {
        final ReminderManager reminderManager = ReminderManager.getInstance(this);

        // If the stored time is in the future, the difference is zero or negative and the throttle
        // below does not apply.
        long elapsedTime = System.currentTimeMillis() - ReminderSettings.getLastRemindTime(reminderManager.context);
        // 2 * 60 * 60 * 1000 is 7,200,000 ms. For example, a reminder 90 minutes ago gives
        // 5,400,000 ms, which is under the limit, so the job returns without reminding.
        if (elapsedTime > 0 && elapsedTime < 2 * 60 * 60 * 1000) {
            ReminderManager.LOG.debug("Less than 1 hour since last notification remind.");
            return;
        }

        int[] supportedTypes = {0, 1, 2, 3, 4};

        List<Integer> availableTypes = new ArrayList<>();
        for (int supportedType : supportedTypes) {
            // createReminder may return null for a type. A null reminder, or one whose
            // shouldRemind is false, is left out of the candidates.
            Reminder reminder = reminderManager.createReminder(supportedType);
            if (reminder != null && reminder.shouldRemind()) {
                availableTypes.add(supportedType);
                ReminderManager.LOG.debug("Should remind for type: " + supportedType);
            } else {
                ReminderManager.LOG.debug("Should not remind for type: " + supportedType);
            }
        }

        int availableSize = availableTypes.size();
        if (availableSize > 0) {
            int typeToRemind;
            // A single candidate is used as is. The random branch is reached only with two or more
            // candidates, none of them type 0.
            if (availableSize == 1) {
                typeToRemind = availableTypes.get(0);
            } else {
                // Type 0 wins whenever it is available
                if (availableTypes.contains(0)) {
                    typeToRemind = 0;
                } else {
                    Random random = new Random();
                    // nextInt gives an index from 0 to availableSize - 1. For example, candidates
                    // [2, 4] each have an equal chance.
                    int i = random.nextInt(availableSize);
                    typeToRemind = availableTypes.get(i);
                }
            }

            ReminderManager.LOG.debug("Random choose type: " + typeToRemind);

            // Find the reminder and send remind
            Reminder reminder = reminderManager.createReminder(typeToRemind);
            if (reminder != null) {
                // A fresh reminder is created for the chosen type. The last remind time and
                // pendingIds change only when remind returns true.
                boolean remindSuccess = reminder.remind();
                if (remindSuccess) {
                    ReminderManager.LOG.debug("Send notification remind for type: " + typeToRemind);
                    ReminderSettings.setLastRemindTime(reminderManager.context, System.currentTimeMillis());

                    // Clean old notification. Keep recent two notification.
                    if (reminderManager.pendingIds.size() >= 2) {
                        // poll takes the head, the oldest pending type. For example, with queue
                        // [1, 3] and new type 4, type 1 is cancelled and the queue ends as [3, 4].
                        // If the head equals the new type, it is not cancelled, just added back at
                        // the tail.
                        int lastRemindType = reminderManager.pendingIds.poll();
                        if (typeToRemind != lastRemindType) {
                            reminder = reminderManager.createReminder(lastRemindType);
                            if (reminder != null) {
                                ReminderManager.LOG.debug("Dismiss notification for type: " + lastRemindType);
                                reminder.cancel();
                            }
                        }
                    }
                    // Removing before adding keeps each type in the queue at most once and moves a
                    // repeated type to the tail as the newest. Integer.valueOf selects
                    // remove(Object) rather than remove(int index).
                    reminderManager.pendingIds.remove(Integer.valueOf(typeToRemind));
                    reminderManager.pendingIds.add(typeToRemind);
                }
            }

        }
    }
}
