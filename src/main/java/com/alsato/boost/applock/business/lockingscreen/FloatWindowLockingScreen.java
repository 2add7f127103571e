/*
 * Shows the lock as an overlay window, added through WindowManager, over the app whose package
 * name is passed to setPackageName. addLockingView builds a frame around a LockingView and
 * configures it from LockingScreenManager's settings. It may also start FingerprintActivity and
 * register a callback with it, and then adds the frame as a full-screen window. rootView holds
 * that frame, and whether it is non-null is what isShowing reports. Unlocking, menu actions and
 * dismiss tear the lock down through scheduleDismiss, which removes the window on a delayed post,
 * and through FingerprintActivity.closeLockingScreen. The constructor must run on the main thread.
 */
package com.alsato.boost.applock.business.lockingscreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.applock.business.AppIconHelper;
import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.business.AppLockPasswords;
import com.alsato.boost.applock.business.BreakInManager;
import com.alsato.boost.applock.business.event.PackageEvent;
import com.alsato.boost.applock.model.PackageItem;
import com.alsato.boost.applock.ui.activity.AppLockResetPasswordActivity;
import com.alsato.boost.applock.ui.activity.BreakInAlertsAfterUnlockActivity;
import com.alsato.boost.applock.ui.view.FakeForceStopDialogView;
import com.alsato.boost.applock.ui.view.LockingView;

import com.alsato.boost.common.ui.UiUtils;
import com.welvelix.common.AppHolder;
import com.welvelix.common.ThLogger;
import com.welvelix.common.analytics.AnalyticsManager;

import org.greenrobot.eventbus.EventBus;

import dcmobile.welvelix.launcher.R;

/**
 * 使用FloatWindow实现的锁屏
 */
public class FloatWindowLockingScreen implements LockingScreen {
    @SuppressWarnings("FieldCanBeLocal")
    private static final ThLogger log = ThLogger.forClass(FloatWindowLockingScreen.class);

    /**
     * Set while a removal is posted and cleared after it runs, so repeated dismiss calls or back
     * presses post at most one removal.
     */
    private boolean dismissScheduled = false;
    /**
     * The package being locked; the view callbacks read it for the icon, the label, wrong-attempt
     * reports and the unlock event.
     */
    private String packageName;
    private boolean disguiseLockMode = false;

    private LockingScreenManager.LockingScreenSettings lockingConfig;
    private FingerprintActivity.FingerprintCallback fingerprintCallback;

    Context context;

    /**
     * The frame added to the window, or null when no lock window is up.
     */
    ViewGroup rootView;
    /**
     * The LockingView inside the frame; fingerprint and menu callbacks update it.
     */
    LockingView lockingView;

    FloatWindowLockingScreen(Context context) {
        this.context = context.getApplicationContext();
        // Creating the lock off the main looper throws IllegalStateException.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("must init in UI thread");
        }
    }

    private synchronized ViewGroup addLockingView() {
        // Settings are read again each time a window is built, so changes take effect at the next
        // lock.
        lockingConfig = LockingScreenManager.getInstance(context).mLockingScreenSettings;

        // This local is the frame that goes into the window; the field of the same name gets the
        // inner LockingView.
        LockingFrameLayout lockingView = new LockingFrameLayout(context);
        this.lockingView = lockingView.lockingView;

        this.lockingView.setDisguiseLockModeEnabled(disguiseLockMode);

        if (lockingConfig.fingerprintEnabled) {
            // The package com.recents.task.fake gets no fingerprint activity and no callback, even
            // when fingerprint is enabled.
            if(!"com.recents.task.fake".equals(packageName)){
                Intent intent = new Intent(context, FingerprintActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                this.lockingView.setFingerprintVisibility(lockingConfig.fingerprintEnabled);

                // FingerprintActivity reads its static callback only when a result arrives, so
                // setting it right after starting the activity still routes every result here.
                fingerprintCallback = new FingerprintActivity.FingerprintCallback() {
                    @Override
                    public void onSuccess() {
                        // A matched fingerprint takes the same path as a correct pattern or PIN.
                        lockingViewCallback.onUnlocked();
                    }

                    @Override
                    public void onFailed(int errorResId) {
                        // Only error code 1 shows a notice; FingerprintActivity passes the
                        // library's onError code through to here.
                        if (errorResId == 1) {
                            String toastString = context.getString(R.string.toast_try_too_many_with_fingerprint);
                            if (rootView != null) {

                                // The notice view is inflated and added to the frame once, then
                                // found again by its id and reused on later errors.
                                View fingerprintToast = rootView.findViewById(R.id.fingerprint_toast);
                                if (fingerprintToast == null) {

                                    fingerprintToast = LayoutInflater.from(context).inflate(R.layout.view_fingerprint_toast, null);

                                    ImageView fingerprintIconImageView = (ImageView) fingerprintToast.findViewById(R.id.ic_launcher_icon);
                                    fingerprintIconImageView.setImageResource(R.drawable.d3);
                                    rootView.addView(fingerprintToast);
                                }

                                TextView toastTextView = (TextView) fingerprintToast.findViewById(R.id.text);
                                toastTextView.setText(toastString);

                                // Each error resets the notice to full opacity, then fades it to
                                // invisible over 1000 ms after a 2000 ms delay.
                                fingerprintToast.setAlpha(1.0f);
                                fingerprintToast.animate().alpha(0.0f).setDuration(1000).setStartDelay(2000);
                            }
                        }
                    }

                    @Override
                    public void onError() {
                        // FingerprintActivity maps the library's onFailure to this method, so an
                        // unrecognised finger shakes the fingerprint icon.
                        FloatWindowLockingScreen.this.lockingView.shakeFingerprint();
                    }
                };

                FingerprintActivity.setCallback(fingerprintCallback);
            }

        }

        // The view's options are fed from these settings fields as named: pattern-path hiding from
        // vibrate, the random keyboard from hideFromRecents and vibration feedback from enabled.
        this.lockingView.setLockType(lockingConfig.lockMode);
        this.lockingView.setHidePatternPath(lockingConfig.vibrate);
        this.lockingView.setRandomPasswordKeyboard(lockingConfig.hideFromRecents);
        this.lockingView.setLockingViewCallback(lockingViewCallback);
        this.lockingView.setVibrationFeedbackEnabled(lockingConfig.enabled);


        lockingView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        // Focus in touch mode lets the frame receive the back key handled in
        // LockingFrameLayout.onKeyUp.
        lockingView.setFocusableInTouchMode(true);

        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        windowParams.alpha = 1.0F;
        windowParams.flags = 256;
        int layoutParamsType;


        // A null packageName makes this switch throw NullPointerException, which setPackageName
        // catches and logs, leaving rootView null. Before Android O, only the package in the first
        // case gets TYPE_SYSTEM_ERROR and every other package gets TYPE_PHONE; from Android O on,
        // both use TYPE_APPLICATION_OVERLAY.
        switch (packageName) {
            case "com.welvelix.incomingcall.fake":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    layoutParamsType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    layoutParamsType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                }
                break;
            default:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    layoutParamsType = WindowManager.LayoutParams.TYPE_PHONE;
                } else {
                    layoutParamsType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                }
                break;
        }

        windowParams.type = layoutParamsType;
        windowParams.format = PixelFormat.OPAQUE;
        windowParams.token = null;
        // The window resizes its content when a soft keyboard opens.
        windowParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // A failed addView is logged, not thrown, and null is returned so rootView stays null.
        try {
            if (windowManager != null) {
                windowManager.addView(lockingView, windowParams);
                log.debug("FloatWindowLockingScreen show locking view");
                AnalyticsManager.getInstance().sendView("float_window_locking_screen");
            } else {
                log.error("WindowManager is null");
            }
        } catch (RuntimeException e) {
            log.error("Exception when addView", e);
            Crashlytics.logException(e);
            return null;
        }

        return lockingView;
    }

    /**
     * Removal errors are reported to Crashlytics but do not stop the cleanup: the frame's children
     * are removed and rootView is cleared either way, so isShowing turns false.
     */
    private synchronized void removeLockingView() {
        if (rootView != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            try {
                assert windowManager != null;
                windowManager.removeView(rootView);
                log.debug("FloatWindowLockingScreen dismiss locking view");
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            rootView.removeAllViews();

            this.rootView = null;
        }
    }

    @Override
    public final void setPackageName(String packageName) {
        // The name is stored before the check, so it is in place for addLockingView's switch; if a
        // window already exists, that window is kept and its callbacks then use the new name.
        this.packageName = packageName;

        if (rootView == null) {
            try {
                rootView = addLockingView();
                log.debug("showLockingScreen, packageName: " + packageName);
            } catch (Exception e) {
                log.error(e);
            }
        } else {
            log.error("mRoot view is not null, it should be null");
        }
    }

    @Override
    public final void dismiss() {
        // Removal waits 250 ms, while the fingerprint activity is closed and the wrong-attempt
        // counts are cleared at once.
        scheduleDismiss(250);

        FingerprintActivity.closeLockingScreen(context);

        // FingerprintActivity.closeLockingScreen has already dropped its own static reference, so
        // no fingerprint result reaches this lock afterwards.
        fingerprintCallback = null;

        BreakInManager.getInstance(context).wrongAttemptCounts.clear();
    }

    private void scheduleDismiss(int delay) {
        // Nothing is posted when a removal is already pending or no window is up; for example, a
        // second dismiss within 250 ms returns here.
        if (dismissScheduled || !isShowing()) {
            return;
        }

        dismissScheduled = true;

        AppHolder.postDelayed(new Runnable() {

            @Override
            public void run() {
                removeLockingView();
                // The flag is cleared only after removal, so the next lock can schedule its own
                // dismissal.
                dismissScheduled = false;
            }
        }, delay);
    }

    @Override
    public final boolean isShowing() {
        return rootView != null;
    }

    @Override
    public final void setDisguiseMode(boolean flag) {
        this.disguiseLockMode = flag;
    }

    /**
     * Frame used as the window's root so that the back key can be handled here.
     */
    private final class LockingFrameLayout extends FrameLayout {

        LockingView lockingView;

        public LockingFrameLayout(Context context) {
            super(context);

            lockingView = new LockingView(context);
            this.addView(lockingView);

        }

        @Override
        public final boolean onKeyUp(int keyCode, KeyEvent event) {

            // Back sends the user home and removes the window 1500 ms later; unlike dismiss, it
            // neither closes the fingerprint activity nor clears wrong-attempt counts. Back is
            // consumed even when no window is showing, and other keys are passed on.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (isShowing()) {
                    UiUtils.goHome(context);
                    scheduleDismiss(1500);
                }
                return true;
            }

            return false;
        }
    }

    /**
     * Drives the LockingView's binding, verification, unlock and menu actions; it reads
     * lockingConfig, which addLockingView sets before the view is built.
     */
    final LockingView.LockingViewCallback lockingViewCallback = new LockingView.LockingViewCallback() {
        @Override
        public void bindTitleViews(ImageView iconImageView, TextView titleTextView) {
            AppIconHelper.loadIconAndLabel(context, packageName, iconImageView, titleTextView);
        }

        @Override
        public void bindForceStopDialog(FakeForceStopDialogView view) {
            view.setDialogMessage(context.getString(R.string.dialog_message_fake_force_stop,
                    new PackageItem(packageName).getLabel(context)));
        }

        @Override
        public void bindBackgroundView(ImageView v) {
            AppIconHelper.loadIcon(context, packageName, v);
        }

        @Override
        public boolean verifyPattern(String pattern) {

            // The stored pattern hash is taken from the backgroundPath field; with no hash, every
            // pattern is rejected.
            if (lockingConfig.backgroundPath == null) {
                log.error("mLaunchLockingConfigData.patternCodeHash is null");
                return false;
            }
            return AppLockPasswords.isPasswordValid(pattern, lockingConfig.backgroundPath);
        }

        @Override
        public boolean verifyPassword(String pin) {
            // The stored PIN hash is taken from the hintText field; with no hash, every PIN is
            // rejected.
            if (lockingConfig.hintText == null) {
                log.error("mLaunchLockingConfigData.pinCodeHash is null");
                return false;
            }
            return AppLockPasswords.isPasswordValid(pin, lockingConfig.hintText);
        }

        // Break-in alerts open only when they are enabled and at least one unseen record exists. Then the
        // lock is dismissed and a PackageEvent is created for the package.
        @Override
        public void onUnlocked() {
            BreakInManager breakInManager = BreakInManager.getInstance(context);
            BreakInManager.BreakInListener alertsCallback = new BreakInManager.BreakInListener() {
                @Override
                public void onTriggered() {
                    log.debug("onShowBreakInAlerts");
                    Intent intent = new Intent(context, BreakInAlertsAfterUnlockActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            };
            if (breakInManager.isEnabled() && !breakInManager.db.getBreakInRecords().isEmpty()) {
                alertsCallback.onTriggered();
            }

            dismiss();
            EventBus.getDefault().post(new PackageEvent(packageName));
        }

        @Override
        public void onPasswordSubmitted(String password) {
            // Each submitted password is reported to BreakInManager as a wrong attempt with the
            // current lock mode; dismiss clears these counts.
            BreakInManager.getInstance(context).onWrongAttempt(packageName, lockingConfig.lockMode, password);
        }

        @Override
        public void onMenuItemClick(int itemId) {
            // Item 1 opens the reset-password screen, item 2 starts verification with no package,
            // and item 3 starts verification for the locked package, with the same three trailing
            // flags as item 2.
            switch (itemId) {
                case 1:
                    Intent routerActivityIntent = new Intent(context, AppLockResetPasswordActivity.class);
                    routerActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(routerActivityIntent);
                    break;
                case 2:
                    AppLockManager.startLockVerification(context, 2, null, true, false, true);
                    break;
                case 3:
                    // For the two fake entries, AppLockManager.unlockApp switches the matching
                    // feature off once the verification succeeds.
                    AppLockManager.startLockVerification(context, 3, packageName, true, false, true);
                    break;
            }

            // The lock is dismissed after every item, including ids the switch does not handle.
            dismiss();
        }

        @Override
        public void onMenuItemCheckedChanged(int itemId, boolean checked) {
            // Item 4 saves and applies pattern-path hiding and item 5 the random keyboard; other
            // ids change nothing.
            switch (itemId) {
                case 4:
                    AppLockSettings.getInstance(context).setHidePatternPath(checked);
                    lockingView.setHidePatternPath(checked);
                    break;
                case 5:
                    AppLockSettings.getInstance(context).setRandomPasswordKeyboard(checked);
                    lockingView.setRandomPasswordKeyboard(checked);
                    break;
            }
        }

        @Override
        public boolean isForgetPasswordEnabled() {
            // The forgot-password entry follows the previewEnabled settings field.
            return lockingConfig.previewEnabled;
        }
    };
}
