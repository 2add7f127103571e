/*
 * Shows a short toast saying apps lock again after the device locks; ToastHelper posts it to the
 * main thread. It uses a custom layout with an icon and text unless custom toasts are restricted
 * on the device or no inflater is available, in which case a plain text toast is shown. Both
 * variants sit at the bottom centre, raised by the helper's pixel offset. Any exception is logged
 * to Crashlytics, and then no toast is shown.
 */
package com.alsato.boost.applock.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;


import com.welvelix.common.util.device.DeviceUtils;

import dcmobile.welvelix.launcher.R;

public final class DeviceLockedToastRunnable implements Runnable {
    final ToastHelper helper;

    public DeviceLockedToastRunnable(ToastHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void run() {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) helper.context.getSystemService("layout_inflater");
            if (!DeviceUtils.isCustomToastRestricted() && layoutInflater != null) {
                View inflate = layoutInflater.inflate(R.layout.view_custom_toast, null);
                ImageView iconView = (ImageView) inflate.findViewById(R.id.ic_launcher_icon);
                iconView.setImageResource(R.drawable.d3);
                ((TextView) inflate.findViewById(R.id.text)).setText(R.string.toast_lock_apps_after_device_locked);
                Toast toast = new Toast(helper.context.getApplicationContext());
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(inflate);
                // Gravity 81 is BOTTOM (80) combined with CENTER_HORIZONTAL (1); the y offset
                // lifts the toast above the bottom edge.
                toast.setGravity(81, 0, helper.toastYOffset);
                toast.show();
                return;
            }
            // Fall back to the system toast
            Toast toast = Toast.makeText(helper.context.getApplicationContext(), R.string.toast_lock_apps_after_device_locked, Toast.LENGTH_SHORT);
            toast.setGravity(81, 0, helper.toastYOffset);
            toast.show();
            return;
        } catch (Exception e) {
            com.crashlytics.android.Crashlytics.logException(e);
            return;
        }
    }
}
