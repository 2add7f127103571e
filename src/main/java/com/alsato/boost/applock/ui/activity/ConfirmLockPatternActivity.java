/*
 * Unlocks when the user draws the right pattern, comparing its string form with the stored pattern
 * password. A correct pattern hands off to the base class's navigateAfterUnlock and closes the
 * screen. A wrong one is marked and then wiped two seconds later by mResetRunnable. Starting or
 * clearing a drawing cancels that pending wipe, so it cannot erase a new attempt. When a security
 * question exists, the title bar offers a forgot button that opens the reset screen, and the
 * fingerprint container is handed to the base class.
 */
package com.alsato.boost.applock.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.andrognito.patternlockview.PatternLockView;
import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.business.AppLockPasswords;
import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.res.R;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class ConfirmLockPatternActivity extends LockVerifyActivity {

    private PatternLockView mPatternView;
    private ViewGroup mFingerprintContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirm_lock_pattern);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        List<TitleBar.ButtonItem> buttonItems = new ArrayList<>();
        final AppLockManager appLockMgr = AppLockManager.getInstance(this);
        // The forgot option, which opens the reset screen, is offered only when hasSecurityQuestion
        // is true.
        if (appLockMgr.hasSecurityQuestion()) {
            buttonItems.add(new TitleBar.ButtonItem(new TitleBar.IconSpec(R.drawable.ic_title_button_forgot), new TitleBar.TextSpec(R.string.forgot_confirm), new TitleBar.ItemActionListener() {
                @Override
                public void onAction() {
                    Intent intent = new Intent(ConfirmLockPatternActivity.this, AppLockResetPasswordActivity.class);
                    ConfirmLockPatternActivity.this.startActivity(intent);
                }
            }));
        }

        titleBar.getConfigure()
                .setButtonItems(buttonItems)
                .setTitle(TitleBar.TitleMode.View, R.string.title_app_lock)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .apply();

        mPatternView = (PatternLockView) findViewById(R.id.pattern_lock_view);
        // Tactile feedback and stealth mode follow the user's settings; the last setInStealthMode
        // call decides the mode.
        mPatternView.setTactileFeedbackEnabled(AppLockSettings.isTactileFeedbackEnabled(this));
        mPatternView.setInStealthMode(false);
        mPatternView.addPatternLockListener(mPatternLockViewListener);
        mPatternView.setInStealthMode(AppLockSettings.isStealthModeEnabled(this));

        mFingerprintContainer = findViewById(R.id.rl_fingerprint_container);
    }

    /**
     * Supplies the fingerprint container to the base class; it is null until onCreate has looked
     * it up.
     */
    @Override
    protected final View getFingerprintView() {
        return mFingerprintContainer;
    }

    private final com.andrognito.patternlockview.listener.PatternLockViewListener mPatternLockViewListener = new com.andrognito.patternlockview.listener.PatternLockViewListener() {
        @Override
        public void onStarted() {
            // A new drawing cancels any pending clear, so the wrong-attempt timer cannot wipe it
            // mid-stroke.
            mPatternView.removeCallbacks(mResetRunnable);
        }

        @Override
        public void onProgress(List<PatternLockView.Dot> progress) {
        }

        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {

            // The library serializes the drawn dots into a string before it is compared with the
            // stored value.
            String result = com.andrognito.patternlockview.utils.PatternLockUtils.patternToString(mPatternView, pattern);

            boolean success = AppLockPasswords.isPasswordValid(result, AppLockSettings.getPatternPassword(ConfirmLockPatternActivity.this));
            if (success) {
                ConfirmLockPatternActivity.this.navigateAfterUnlock();
                finish();

            } else {
                // show the pattern as wrong, then clear it after a delay
                mPatternView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                // Cancelling first leaves at most one pending clear, so the 2000 ms delay always
                // counts from the latest wrong attempt.
                mPatternView.removeCallbacks(mResetRunnable);
                mPatternView.postDelayed(mResetRunnable, 2000);
            }
        }

        @Override
        public void onCleared() {
            // The pattern is already gone, so a pending clear is no longer needed.
            mPatternView.removeCallbacks(mResetRunnable);
        }
    };

    /**
     * Resets the view after a wrong attempt; it is posted on the pattern view itself.
     */
    private final Runnable mResetRunnable = new Runnable() {
        @Override
        public void run() {
            mPatternView.clearPattern();
        }
    };
}
