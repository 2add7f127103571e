package com.android.launcher3.notification;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A notification shown in an app's shortcut menu; a dismissable one can be dismissed, which
 * removes it from the menu.
 */
public class NotificationMainView extends TextView {
    private final boolean dismissable;

    public NotificationMainView(Context context, CharSequence text, boolean dismissable) {
        super(context);
        setText(text);
        this.dismissable = dismissable;
    }

    public boolean isDismissable() {
        return dismissable;
    }

    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
