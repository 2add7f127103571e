package com.welvelix.common.permissionguide;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.lang.ref.WeakReference;

/**
 * Keeps a guide dialog in front of the system settings page it explains.
 * <p>
 * A guide host is started right after the settings page, and the page may open on top of it. A
 * guide that stops without being dismissed, soon after it started and while it is still the last
 * of the app's screens to have started, was covered that way: it is shown again, over the page.
 * When one of the app's screens starts (onStart), the user is back in the app and nothing is
 * shown again.
 */
public final class PermissionGuideHelper {

    /** How long after its start a guide that gets covered is brought back. */
    static final long COVERED_WINDOW_MS = 2000;

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static WeakReference<Context> lastStarted;
    private static long lastStartTime;
    private static Runnable pendingShow;

    private PermissionGuideHelper() {
    }

    /**
     * Called when a guide, or one of the app's screens, starts.
     */
    public static void onStart(Context context) {
        lastStarted = new WeakReference<>(context);
        lastStartTime = SystemClock.elapsedRealtime();
        cancelPendingShow();
    }

    /**
     * Called when a guide stops. The listener is asked to show the guide again, with the
     * application context, when the guide was covered rather than closed.
     */
    public static void onStop(final Context context, final GuideState state, final GuideListener listener) {
        // Dismissed by the user: the host finishes together with its dialog.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // Another of the app's screens started after this guide.
        if (lastStarted == null || lastStarted.get() != context) {
            return;
        }
        // Stopped long after it showed: the user left it (home, recents).
        if (SystemClock.elapsedRealtime() - lastStartTime > COVERED_WINDOW_MS) {
            return;
        }
        cancelPendingShow();
        final Context appContext = context.getApplicationContext();
        pendingShow = new Runnable() {
            @Override
            public void run() {
                pendingShow = null;
                // The covered host is replaced by the new one, so the guide never shows twice.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
                listener.onShowGuide(appContext, state);
            }
        };
        handler.post(pendingShow);
    }

    private static void cancelPendingShow() {
        if (pendingShow != null) {
            handler.removeCallbacks(pendingShow);
            pendingShow = null;
        }
    }

    /**
     * Which guide was on screen.
     */
    public static final class GuideState {
        public final int sayWhatIndex;

        public GuideState(int sayWhatIndex) {
            this.sayWhatIndex = sayWhatIndex;
        }
    }

    public interface GuideListener {
        void onShowGuide(Context context, GuideState state);
    }
}
