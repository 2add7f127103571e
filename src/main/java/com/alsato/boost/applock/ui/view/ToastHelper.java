package com.alsato.boost.applock.ui.view;

import android.content.Context;
import android.util.TypedValue;

public final class ToastHelper {
    Context context;
    int toastYOffset;

    public ToastHelper(Context context) {
        this.context = context;
        this.toastYOffset = (int) TypedValue.applyDimension(1, 100.0f, context.getResources().getDisplayMetrics());
    }
}
