/*
 * Contract shared by every reminder: check, post, cancel and record the remind time.
 */
package com.alsato.boost.reminder.phoneboost;

public interface Reminder {

    boolean shouldRemind();
    boolean remind();
    void cancel();
    void setLastRemindTime(long lastRemindTime);
}
