package com.alsato.boost.applock.ui.view;

import android.content.Context;
import android.util.TypedValue;

public final class ToastHelper {
    Context context;
    int toastYOffset;

    /**
     * Shows the "apps lock again after the screen locks" toast; callable from the polling thread.
     */
    public final void show() {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new DeviceLockedToastRunnable(this));
    }

    public ToastHelper(Context context) {
        this.context = context;
        this.toastYOffset = (int) TypedValue.applyDimension(1, 100.0f, context.getResources().getDisplayMetrics());
    }
}
