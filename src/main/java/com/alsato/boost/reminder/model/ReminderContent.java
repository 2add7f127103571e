package com.alsato.boost.reminder.model;

/**
 * What a reminder notification shows, and the feature page its tap opens (actionId).
 */
public final class ReminderContent {
    public CharSequence title;
    public String description;
    public String buttonText;
    public int iconResId;
    public int smallIconResId;
    public String actionId;
}
