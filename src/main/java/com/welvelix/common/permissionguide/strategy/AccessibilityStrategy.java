package com.welvelix.common.permissionguide.strategy;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

/**
 * Accessibility (type 9): one of the app's accessibility services is on.
 */
public final class AccessibilityStrategy extends PermissionStrategy {

    public static final int TYPE = 9;

    /** Guide message "find the app in the list and turn it on". */
    static final int SAY_FIND_AND_ENABLE = 2;

    @Override
    public int getGrantState(Context context) {
        int enabled;
        try {
            enabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            return UNKNOWN;
        }
        if (enabled != 1) {
            return NOT_GRANTED;
        }
        String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (services == null) {
            return NOT_GRANTED;
        }
        // A colon-separated list of "package/service" names.
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(services);
        String prefix = context.getPackageName() + "/";
        for (String service : splitter) {
            if (service.startsWith(prefix)) {
                return GRANTED;
            }
        }
        return NOT_GRANTED;
    }

    @Override
    public boolean isFallbackGranted(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (manager == null) {
            return false;
        }
        for (AccessibilityServiceInfo info : manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)) {
            if (info.getResolveInfo() != null && info.getResolveInfo().serviceInfo != null
                    && context.getPackageName().equals(info.getResolveInfo().serviceInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void showGuide(Activity activity) {
        startSettingsWithGuide(activity, new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), SAY_FIND_AND_ENABLE);
    }
}
