/*
 * Activity form of the lock, started by DefaultLockingScreen with the package name and disguise
 * flag as extras. onCreate builds a LockingView from LockingScreenManager's settings and starts
 * the fingerprint reminder when it is enabled. It also registers for the DismissEvent that
 * DefaultLockingScreen.dismiss posts. A correct pattern, PIN or fingerprint finishes the activity
 * and posts a PackageEvent. The static visible flag is set on creation and cleared on finish, stop
 * and destroy, and it is what DefaultLockingScreen.isShowing returns; every onStop finishes the
 * activity.
 */
package com.alsato.boost.applock.business.lockingscreen;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.applock.business.AppIconHelper;
import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.business.AppLockPasswords;
import com.alsato.boost.applock.business.BreakInManager;
import com.alsato.boost.applock.business.ReminderManager;
import com.alsato.boost.applock.business.event.PackageEvent;
import com.alsato.boost.applock.model.PackageItem;
import com.alsato.boost.applock.ui.activity.AppLockResetPasswordActivity;
import com.alsato.boost.applock.ui.view.FakeForceStopDialogView;
import com.alsato.boost.applock.ui.view.LockingView;
import com.alsato.boost.res.R;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.welvelix.common.ThLogger;
import com.welvelix.common.fingerprint.FingerprintCallback;
import com.welvelix.common.analytics.AnalyticsManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LockingScreenActivity extends BaseCleanLibActivity {

    @SuppressWarnings("FieldCanBeLocal")
    private static final ThLogger log = ThLogger.forClass(LockingScreenActivity.class);

    /**
     * Volatile, so a read from another thread sees the latest write.
     */
    public static volatile boolean visible;

    String packageName;

    private LockingScreenManager.LockingScreenSettings lockingConfig;

    private boolean disguiseLockMode = false;

    LockingView lockingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        visible = true;

        // Settings are read once per activity, so changes made elsewhere apply only from the next
        // launch.
        lockingConfig = LockingScreenManager.getInstance(this).mLockingScreenSettings;

        Intent intent = getIntent();
        // A missing package_name extra leaves packageName null, and a missing disguise extra
        // defaults to false.
        packageName = intent.getStringExtra("package_name");
        disguiseLockMode = intent.getBooleanExtra(
                "disguise_lock_mode_enabled", false);

        lockingView = new LockingView(this);
        lockingView.setFitsSystemWindows(false);

        lockingView.setDisguiseLockModeEnabled(disguiseLockMode);
        lockingView.setLockType(lockingConfig.lockMode);
        // The same settings fields feed the same view options as in the float-window lock.
        lockingView.setHidePatternPath(lockingConfig.vibrate);
        lockingView.setRandomPasswordKeyboard(lockingConfig.hideFromRecents);
        lockingView.setFingerprintVisibility(lockingConfig.fingerprintEnabled);
        lockingView.setLockingViewCallback(lockingViewCallback);
        lockingView.setVibrationFeedbackEnabled(lockingConfig.enabled);

        // Unlike the float-window lock, the reminder is started here directly: the library's
        // onFailure shakes the icon and its onError with code 1 shows a toast.
        if (lockingConfig.fingerprintEnabled) {
            ReminderManager.getInstance(this).showReminder(
                    new FingerprintCallback() {
                        @Override
                        public void onSuccess() {
                            finish();
                            EventBus.getDefault().post(new PackageEvent(packageName));
                        }

                        @Override
                        public void onFailure() {
                            lockingView.shakeFingerprint();
                        }

                        @Override
                        public void onError(int errorResId) {
                            if (errorResId == 1) {
                                Toast.makeText(LockingScreenActivity.this, getString(R.string.toast_try_too_many_with_fingerprint), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }

        setContentView(lockingView);

        // The check avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsManager.getInstance().sendView("activity_locking_screen");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Make sure the activity is finished
        finish();

        // Zero animations, so the lock disappears without a transition.
        overridePendingTransition(0, 0);

        visible = false;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Stop listening for a fingerprint, or a later touch would still unlock the package.
        if (lockingConfig.fingerprintEnabled) {
            ReminderManager.getInstance(this).dismiss();
        }
        super.onDestroy();

        visible = false;
    }

    @Override
    public void finish() {
        // Cleared before super.finish, so isShowing turns false as soon as finishing starts, ahead
        // of onStop and onDestroy.
        visible = false;

        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back opens the home screen instead of returning to the locked app; if starting home
        // fails, the error is logged and the lock stays.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        try {
            startActivity(intent);
            finish();
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Runs on the main thread when DefaultLockingScreen.dismiss posts a DismissEvent.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDismissLockingScreenEvent(DefaultLockingScreen.DismissEvent event) {
        finish();
    }

    private final LockingView.LockingViewCallback lockingViewCallback = new LockingView.LockingViewCallback() {
        @Override
        public void bindTitleViews(ImageView iconImageView, TextView titleTextView) {
            AppIconHelper.loadIconAndLabel(LockingScreenActivity.this, packageName, iconImageView, titleTextView);
        }

        @Override
        public void bindForceStopDialog(FakeForceStopDialogView view) {
            view.setDialogMessage(getString(R.string.dialog_message_fake_force_stop,
                    new PackageItem(packageName).getLabel(LockingScreenActivity.this)));
        }

        @Override
        public void bindBackgroundView(ImageView v) {
            AppIconHelper.loadIcon(LockingScreenActivity.this, packageName, v);
        }

        @Override
        public boolean verifyPattern(String pattern) {
            // As in the float-window lock, backgroundPath holds the pattern hash and hintText the
            // PIN hash; a null hash rejects every input.
            if (lockingConfig.backgroundPath == null) {
                log.error("mLaunchLockingConfigData.patternCodeHash is null");
                return false;
            }
            return AppLockPasswords.isPasswordValid(pattern, lockingConfig.backgroundPath);
        }

        @Override
        public boolean verifyPassword(String pin) {
            if (lockingConfig.hintText == null) {
                log.error("mLaunchLockingConfigData.pinCodeHash is null");
                return false;
            }
            return AppLockPasswords.isPasswordValid(pin, lockingConfig.hintText);
        }

        @Override
        public void onUnlocked() {
            // Unlike the float-window lock, no break-in alert check runs here and the
            // wrong-attempt counts are not cleared.
            finish();
            EventBus.getDefault().post(new PackageEvent(packageName));
        }

        @Override
        public void onPasswordSubmitted(String password) {
            // Each submission is reported to BreakInManager as a wrong attempt, using the
            // application context.
            BreakInManager.getInstance(getApplicationContext()).onWrongAttempt(packageName, lockingConfig.lockMode, password);
        }

        @Override
        public void onMenuItemClick(int itemId) {
            // Menu items start activities from this activity without finishing the lock: item 1
            // opens password reset, and items 2 and 3 start verification through startVerifyLock,
            // item 3 for the locked package.
            switch (itemId) {
                case 1:
                    Intent intent = new Intent(LockingScreenActivity.this, AppLockResetPasswordActivity.class);
                    startActivity(intent);
                    break;
                case 2:
                    AppLockManager.startVerifyLock(LockingScreenActivity.this, 2, null);
                    break;
                case 3:
                    AppLockManager.startVerifyLock(LockingScreenActivity.this, 3, packageName);
                    break;
            }
        }

        // Each choice is saved and applied to the view at once.
        @Override
        public void onMenuItemCheckedChanged(int itemId, boolean checked) {
            switch (itemId) {
                case 4:
                    AppLockSettings.getInstance(LockingScreenActivity.this).setHidePatternPath(checked);
                    lockingView.setHidePatternPath(checked);
                    break;
                case 5:
                    AppLockSettings.getInstance(LockingScreenActivity.this).setRandomPasswordKeyboard(checked);
                    lockingView.setRandomPasswordKeyboard(checked);
                    break;
            }
        }

        @Override
        public boolean isForgetPasswordEnabled() {
            // The forgot-password entry follows the previewEnabled setting.
            return lockingConfig.previewEnabled;
        }
    };
}
