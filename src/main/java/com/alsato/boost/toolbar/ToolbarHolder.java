package com.alsato.boost.toolbar;

import android.annotation.SuppressLint;
import android.content.Context;

public class ToolbarHolder {
    public Context appContext;

    @SuppressLint("StaticFieldLeak")
    private static volatile ToolbarHolder sInstance;

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored.
     */
    public static ToolbarHolder getInstance(Context context) {
        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            synchronized (ToolbarHolder.class) {
                // The second null check inside the lock keeps two racing threads from each
                // creating an instance.
                if (sInstance == null) {
                    sInstance = new ToolbarHolder(context);
                }
            }
        }
        return sInstance;
    }

    private ToolbarHolder(Context context){
        this.appContext = context.getApplicationContext();
    }
}
