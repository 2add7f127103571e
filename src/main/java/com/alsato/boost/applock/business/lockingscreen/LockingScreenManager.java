/*
 * Process-wide singleton that answers the monitor's lock requests by picking one of two lock
 * screens and tracking which one is current. Show requests go to AppHolder.post, and the work
 * itself is in doShowLockingScreen. That method dismisses any screen still up, picks a screen,
 * configures it and stores it in mCurrentScreen. Dismissal and isLockingScreenShowing both work
 * from that same field. The setters only record options in a LockingScreenSettings holder.
 */
package com.alsato.boost.applock.business.lockingscreen;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.applock.monitor.ForegroundAppMonitor;
import com.alsato.boost.applock.ui.view.ToastHelper;
import com.alsato.boost.common.PermissionGuideUtils;
import com.welvelix.common.AppHolder;
import com.welvelix.common.ThLogger;

public class LockingScreenManager implements ForegroundAppMonitor.LockingScreenListener {
    private static final ThLogger logger = ThLogger.forClass(LockingScreenManager.class);
    /**
     * getInstance builds the instance once under the class lock; volatile lets its unlocked first
     * null check see a fully built instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile LockingScreenManager sInstance;
    private Context mAppContext;
    LockingScreenSettings mLockingScreenSettings;
    // 如果权限未给的话，展示的页面。
    private DefaultLockingScreen mLockScreen;
    // 如果权限已给的话，完整显示的页面
    private FloatWindowLockingScreen mFakeScreen;
    /**
     * Written by posted work and read directly by isLockingScreenShowing and by the immediate run
     * in dismissLockingScreen; null means no screen is tracked.
     */
    private volatile LockingScreen mCurrentScreen = null;
    private ToastHelper lockingView;

    private LockingScreenManager(Context context) {
        mAppContext = context.getApplicationContext();
        mLockingScreenSettings = new LockingScreenSettings();
        lockingView = new ToastHelper(context);
        mFakeScreen = new FloatWindowLockingScreen(context);
        mLockScreen = new DefaultLockingScreen(context);
    }

    /**
     * The context matters only on the call that builds the instance; later calls ignore it and
     * return the existing manager.
     */
    public static LockingScreenManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LockingScreenManager.class) {
                if (sInstance == null) {
                    sInstance = new LockingScreenManager(context);
                }
            }
        }
        return sInstance;
    }
    // 展示锁定页面
    @Override
    public boolean showLockingScreen(final String packageName, final boolean disguiseMode) {
        // The true result does not depend on whether a screen ends up showing; it only means the
        // request was handed on.
        AppHolder.post(new Runnable() {
            @Override
            public void run() {
                doShowLockingScreen(packageName, disguiseMode);
            }
        });
        return true;
    }

    private void doShowLockingScreen(String packageName, boolean disguiseMode) {
        logger.debug("==> doShowLockingScreen, packageName: " + packageName
                + ", isDisguiseLockModeEnabled: " + disguiseMode);
        // 只显示一个页面
        if (mCurrentScreen != null && mCurrentScreen.isShowing()) {
            logger.debug("dismiss in doShowLockingScreen");
            mCurrentScreen.dismiss();
            mCurrentScreen = null;
        }
        // The recents and incoming-call marker names always get the floating-window screen,
        // whatever the overlay permission.
        LockingScreen screen; //锁定页面
        // 判断是带浮窗的还是完全显示的锁屏
        if ("com.recents.task.fake".equals(packageName)
                || "com.welvelix.incomingcall.fake".equals(packageName)) {
            screen = mFakeScreen; //浮窗view
        }
        else {
            if(PermissionGuideUtils.isOverlayGranted(mAppContext)){
                screen = mFakeScreen; //浮窗view
            }else
            {
                screen = mLockScreen;
            }
        }
        // The chosen screen is recorded even before it reports itself showing, so a following
        // dismiss request still reaches and clears it.
        screen.setDisguiseMode(disguiseMode);
        screen.setPackageName(packageName);
        mCurrentScreen = screen;
    }

    /**
     * Both package names are only logged: whatever screen is current is dismissed, whichever
     * package it was shown for.
     */
    @Override
    public void dismissLockingScreen(String lockedPackageName, String newPackageName) {
        logger.debug("==> dismissLockingScreen, lockedPackageName: " + lockedPackageName
                + ", newPackageName: " + newPackageName);
        Runnable dismissCurrent = new Runnable() {
            @Override
            public void run() {
                // Reading the volatile field once means the null check, isShowing and dismiss all
                // act on the same screen, even if a posted show replaces it meanwhile.
                LockingScreen screen = mCurrentScreen;
                if (screen != null) {
                    if (screen.isShowing()) {
                        screen.dismiss();
                    }
                    mCurrentScreen = null;
                }
            }
        };
        // Run now, so the caller's isLockingScreenShowing check right after sees no screen, and
        // again after any show posted before this call, so that show cannot stay up.
        dismissCurrent.run();
        AppHolder.post(dismissCurrent);
    }
    // 判断当前锁屏界面是否显示
    @Override
    public boolean isLockingScreenShowing() {
        // A screen that was configured but reports isShowing false counts as not showing.
        return mCurrentScreen != null && mCurrentScreen.isShowing();
    }

    @Override
    public void showReLockingHints() {
        // Uses the ToastHelper built in the constructor, independent of mCurrentScreen.
        lockingView.show();
    }

    /**
     * These setters only store values; none of them updates a screen that is already showing.
     */
    public void setLockMode(int lockMode) {
        mLockingScreenSettings.lockMode = lockMode;
    }

    public void setBackgroundPath(String backgroundPath) {
        mLockingScreenSettings.backgroundPath = backgroundPath;
    }

    public void setHintText(String hintText) {
        mLockingScreenSettings.hintText = hintText;
    }

    public void setFingerprintEnabled(boolean fingerprintEnabled) {
        mLockingScreenSettings.fingerprintEnabled = fingerprintEnabled;
    }

    public void setVibrate(boolean vibrate) {
        mLockingScreenSettings.vibrate = vibrate;
    }

    public void setHideFromRecents(boolean hideFromRecents) {
        mLockingScreenSettings.hideFromRecents = hideFromRecents;
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        mLockingScreenSettings.previewEnabled = previewEnabled;
    }

    public void setEnabled(boolean enabled) {
        mLockingScreenSettings.enabled = enabled;
    }

    /**
     * Defaults until a setter runs: lockMode 1, enabled true, empty background path and hint text,
     * and every other option off.
     */
    static final class LockingScreenSettings {
        int lockMode = 1;
        boolean fingerprintEnabled = false;
        String backgroundPath = "";
        String hintText = "";
        boolean vibrate = false;
        boolean hideFromRecents = false;
        boolean previewEnabled = false;
        boolean enabled = true;
    }
}
