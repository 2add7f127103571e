/*
 * Base screen that verifies the user before an unlock takes effect. It reads a purpose code, an
 * optional data string and a stop flag from the launching intent. When fingerprint unlock is
 * enabled in AppLockSettings, onStart schedules fingerprint matching 500 ms later through
 * ReminderManager, and onStop cancels it unless the intent asked to keep it running. Subclasses
 * supply the fingerprint view and call navigateAfterUnlock once the user is verified, which
 * records the unlock and then acts on the purpose. finish is overridden so that a purpose-4 screen
 * left without unlocking opens the configured entry activity instead of closing.
 */
package com.alsato.boost.applock.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.alsato.boost.BoostManager;
import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.business.ReminderManager;
import com.alsato.boost.res.R;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.welvelix.common.ThLogger;
import com.welvelix.common.fingerprint.FingerprintCallback;

public abstract class LockVerifyActivity extends BaseCleanLibActivity {

    private static final ThLogger log = ThLogger.forClass(LockVerifyActivity.class);

    /**
     * Purpose code from the intent extra, defaulting to 1; navigateAfterUnlock acts on the values
     * 1 to 4, and finish treats 4 specially.
     */
    private int purpose = 1;
    private String lockData;

    private boolean fingerprintEnabled = false;
    /**
     * Whether to stop fingerprint identification in onStop.
     */
    private boolean stopFingerprint = true;

    /**
     * Set only by navigateAfterUnlock; finish checks it so that a purpose-4 screen really closes
     * only after a successful unlock.
     */
    private boolean unlocked = false;

    /**
     * Holds the delayed fingerprint start so that onStop can cancel it if the screen stops within
     * the 500 ms.
     */
    private final Handler handler = new Handler();

    /**
     * Must return a non-null view once content is set, because onPostCreate toggles its visibility
     * and a failed fingerprint match shakes it.
     */
    protected abstract View getFingerprintView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fingerprintEnabled = AppLockSettings.isFingerprintEnabled(this);
        Intent intent = getIntent();
        purpose = intent.getIntExtra("purpose", 1);
        lockData = intent.getStringExtra("data");
        // Defaults to true; a launcher passing false keeps fingerprint matching and the reminder
        // alive across onStop.
        stopFingerprint = intent.getBooleanExtra("stop_fingerprint", true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (fingerprintEnabled) {
            // Start fingerprint identification after a short delay
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    log.debug("Fingerprint startIdentify");
                    // The callback passed here decides the outcome: success unlocks and closes,
                    // failure shakes the fingerprint view, and errors at most show a toast.
                    ReminderManager.getInstance(LockVerifyActivity.this).showReminder(
                            new FingerprintCallback() {

                                @Override
                                public void onSuccess() {
                                    // navigateAfterUnlock must run before finish because it sets
                                    // unlocked; without it, finish on a purpose-4 screen would
                                    // open the entry activity instead of closing.
                                    navigateAfterUnlock();
                                    finish();
                                }

                                @Override
                                public void onFailure() {
                                    Animation shakeAnimation = AnimationUtils.loadAnimation(LockVerifyActivity.this,
                                            R.anim.shake);
                                    View fingerPrintView = getFingerprintView();
                                    fingerPrintView.startAnimation(shakeAnimation);
                                }

                                @Override
                                public void onError(int errorCode) {
                                    // Only error code 1 shows the too-many-attempts toast; every
                                    // other code is ignored.
                                    if (errorCode == 1) {
                                        Toast.makeText(LockVerifyActivity.this,
                                                getString(R.string.toast_try_too_many_with_fingerprint),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }

                            });
                }
            }, 500);
        }
    }

    @Override
    protected void onStop() {
        if (stopFingerprint && fingerprintEnabled) {
            // Passing null clears every pending runnable on this handler, including a fingerprint
            // start that has not fired yet.
            handler.removeCallbacksAndMessages(null);
            ReminderManager.getInstance(this).dismiss();
        }
        super.onStop();
    }

    @Override
    public void finish() {
        // Example: with purpose 4 and unlocked still false, this starts the entry activity with
        // NEW_TASK and CLEAR_TOP and leaves this activity unfinished. Once navigateAfterUnlock has
        // run, the normal finish follows.
        if (!unlocked && purpose == 4) {
            // Not unlocked: go to the configured activity instead of finishing
            Intent intent = new Intent(this, BoostManager.getInstance().config.getEnterActivityClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            super.finish();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Show the fingerprint view only when fingerprint unlock is enabled
        View fingerPrintView = getFingerprintView();
        // INVISIBLE rather than GONE keeps the view's layout space when fingerprint unlock is off.
        fingerPrintView.setVisibility(fingerprintEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Marks the unlock first, so a later finish call closes the screen even for purpose 4. It then
     * dismisses the fingerprint reminder if fingerprint unlock is on. A purpose outside 1 to 4
     * gets only these two steps.
     */
    protected final void navigateAfterUnlock() {
        unlocked = true;

        if (fingerprintEnabled) {
            ReminderManager.getInstance(LockVerifyActivity.this).dismiss();
        }

        if (purpose == 4) {
            // Lock verification for all locked app is passed
            LockableActivity.markUnlocked();
        } else if (purpose == 1) {
            Intent appLockMainView = new Intent(LockVerifyActivity.this, AppLockMainActivity.class);
            startActivity(appLockMainView);
        } else if (purpose == 2) {
            Intent appLockSettingsView = new Intent(LockVerifyActivity.this, AppLockSettingsActivity.class);
            startActivity(appLockSettingsView);
        } else if (purpose == 3) {
            // lockData is the string from the intent's data extra, passed to unlockApp as given.
            AppLockManager.getInstance(LockVerifyActivity.this).unlockApp(lockData);
            Toast.makeText(LockVerifyActivity.this, R.string.toast_cancel_to_lock_succeed, Toast.LENGTH_SHORT).show();
        }
    }
}
