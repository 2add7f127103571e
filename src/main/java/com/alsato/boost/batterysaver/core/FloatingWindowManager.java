/*
 * Process-wide singleton holding the state of a floating window added through WindowManager, and
 * tearing it down. scheduleDismiss notifies dismissCallback with the current closeReason at once.
 * Then, 500 ms later, it cancels the animator, unregisters closeDialogsReceiver, removes rootView,
 * and resets showing and closeReason. A click via FloatingWindowClickListener or the system
 * close-dialogs broadcast triggers it.
 */
package com.alsato.boost.batterysaver.core;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.networkanalysis.ui.view.CircleView;
import com.welvelix.common.ThLogger;

public class FloatingWindowManager
{

    public static final ThLogger LOG = ThLogger.forClass(FloatingWindowManager.class);
    @SuppressLint("StaticFieldLeak")
    private static FloatingWindowManager instance;
    public Context appContext;
    /**
     * A static field that is passed to dismissCallback before the delay and reset to 0 after each
     * removal.
     */
    public static int closeReason = 0;
    /**
     * The delayed removal checks this flag. A second scheduleDismiss within 500 ms therefore finds
     * it false and removes nothing, though its callback still fires.
     */
    public static boolean showing = false;
    public boolean isDismissible;
    /**
     * Set when the window is shown: battery saver rather than network analysis wording.
     */
    public boolean isBatterySaverMode;
    public WindowManager windowManager;
    public TextView messageView;
    public View rootView;
    public ImageView iconView;
    public CircleView progressView;
    public ObjectAnimator animator;
    public DismissCallback dismissCallback;

    private FloatingWindowManager(Context context)
    {
        this.appContext = context.getApplicationContext();
        this.windowManager = (WindowManager) this.appContext.getSystemService(Context.WINDOW_SERVICE);
    }

    public static FloatingWindowManager getInstance(Context context)
    {
        if (FloatingWindowManager.instance == null)
        {
            synchronized (FloatingWindowManager.class)
            {
                if (FloatingWindowManager.instance == null)
                {
                    FloatingWindowManager.instance = new FloatingWindowManager(context);
                }
            }
        }
        return FloatingWindowManager.instance;
    }

    public static boolean isShowing()
    {
        return FloatingWindowManager.showing;
    }

    /**
     * 收到关闭系统对话框的广播时关闭悬浮窗
     */
    public final BroadcastReceiver closeDialogsReceiver = new BroadcastReceiver()
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // A broadcast without an action is ignored rather than failing on the null.
            if (action != null && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            {
                scheduleDismiss();
            }
        }
    };

    public final void scheduleDismiss()
    {
        if (dismissCallback != null)
        {
            dismissCallback.onDismiss(closeReason);
        }
        // new Handler() binds to the calling thread's Looper, so scheduleDismiss must be called on
        // a thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public final void run()
            {
                if (!showing || rootView == null)
                {
                    return;
                }
                if (animator != null)
                {
                    animator.cancel();
                    animator = null;
                }
                try
                {
                    // unregisterReceiver throws if the receiver is not registered. The exception
                    // is caught and logged so the view is still removed.
                    appContext.unregisterReceiver(closeDialogsReceiver);
                } catch (Exception e)
                {
                    LOG.error("Conflict when removing BroadcastReceiver, e: ", e);
                }
                windowManager.removeView(rootView);
                // Clearing rootView and showing makes any later delayed run return early.
                rootView = null;
                showing = false;
                closeReason = 0;
            }
        }, 500);
    }

    public interface DismissCallback
    {
        void onDismiss(int closeReasonId);
    }
}
