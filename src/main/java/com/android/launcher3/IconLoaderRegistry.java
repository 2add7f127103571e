package com.android.launcher3;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.android.launcher3.graphics.HotseatDrawables;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the process's icon loader, which loads the full icon of an app in the background.
 */
public final class IconLoaderRegistry {
    private static IconLoaderRegistry instance;
    public final IconLoader iconLoader;

    private IconLoaderRegistry(Context context) {
        iconLoader = new IconLoader(context.getApplicationContext());
    }

    public static synchronized IconLoaderRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new IconLoaderRegistry(context);
        }
        return instance;
    }

    /** Loads icons on one background thread and hands them back on the main thread. */
    public static final class IconLoader {
        private final Context context;
        private final ExecutorService executor = Executors.newSingleThreadExecutor();
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        IconLoader(Context context) {
            this.context = context;
        }

        /**
         * Loads the full icon of an app item; when it is in, the item holds it and the listener
         * is told, unless the load was cancelled.
         */
        public IconView.IconLoadHandle loadIconInBackground(final IconView.OnTagChangedListener listener,
                final ItemInfoBase item) {
            final boolean[] cancelled = {false};
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!(item instanceof AppInfo)) {
                        return;
                    }
                    AppInfo app = (AppInfo) item;
                    LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
                    List<LauncherActivityInfo> infos = launcherApps.getActivityList(
                            app.componentName.getPackageName(), app.user);
                    for (LauncherActivityInfo info : infos) {
                        if (info.getComponentName().equals(app.componentName)) {
                            final Bitmap icon = HotseatDrawables.toBitmap(info.getIcon(0));
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (cancelled[0]) {
                                        return;
                                    }
                                    item.iconBitmap = icon;
                                    item.usingLowResIcon = false;
                                    listener.onIconDataChanged(item);
                                }
                            });
                            return;
                        }
                    }
                }
            });
            return new IconView.IconLoadHandle() {
                @Override
                public void cancel() {
                    cancelled[0] = true;
                }
            };
        }
    }
}
