package com.welvelix.common.permissionguide.strategy;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Notification access (type 5): one of the app's notification listeners is enabled.
 */
public final class NotificationAccessStrategy extends PermissionStrategy {

    public static final int TYPE = 5;

    /** Guide message "find the app and allow its notification access". */
    static final int SAY_BIND_NOTIFICATION = 0;

    @Override
    public int getGrantState(Context context) {
        // Read afresh each time (NotificationManagerCompat keeps the last list it saw when the
        // setting is cleared).
        String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (listeners == null) {
            return NOT_GRANTED;
        }
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(listeners);
        for (String listener : splitter) {
            ComponentName component = ComponentName.unflattenFromString(listener);
            if (component != null && context.getPackageName().equals(component.getPackageName())) {
                return GRANTED;
            }
        }
        return NOT_GRANTED;
    }

    @Override
    public void showGuide(Activity activity) {
        startSettingsWithGuide(activity, new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), SAY_BIND_NOTIFICATION);
    }
}
