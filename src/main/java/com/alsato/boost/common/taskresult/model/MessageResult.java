/*
 * Data for a message card that MessageResultView renders: an optional icon, title, progress bar,
 * row of app icons, content text and action button.
 */
package com.alsato.boost.common.taskresult.model;

import android.graphics.Color;

import com.alsato.boost.applock.model.PackageItem;
import com.alsato.boost.common.taskresult.CardClickListener;

import java.util.List;

public final class MessageResult extends BaseTaskResult {
    public int iconResId;
    /**
     * Applied to the icon background even when no icon is set.
     */
    public int iconBackgroundColor = Color.BLACK;

    public CharSequence title;
    public boolean showProgress;
    /**
     * Read against a maximum of 100, which the view sets.
     */
    public int progress;
    public int progressColor;
    public int progressBackgroundColor;

    public boolean hasMoreIcons;
    public List<PackageItem> icons;

    public CharSequence content;

    public String buttonText;

    public CardClickListener buttonAction;
}
