package com.alsato.boost.applock.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alsato.boost.applock.business.AppLockPasswords;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.alsato.boost.res.R;
import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.view.TitleBar;

import java.util.List;

/**
 * Draw a pattern of at least four dots, then draw it again to confirm. A confirmed pattern goes
 * to onPatternChosen, which by default saves it as the lock (type 1) and closes the screen.
 * Extra "to_reset" marks a reset from the security question.
 */
public class ChooseLockPatternActivity extends BaseCleanLibActivity<BasePresenter> {
    private static final int MIN_DOTS = 4;

    private PatternLockView patternView;
    private TextView messageView;
    private String firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_lock_pattern);

        TitleBar titleBar = findViewById(R.id.title_bar);
        boolean toReset = getIntent().getBooleanExtra("to_reset", false);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, toReset ? R.string.title_reset_password : R.string.title_app_lock)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .apply();

        messageView = findViewById(R.id.tv_message);
        messageView.setText(R.string.lockpattern_draw_header);
        patternView = findViewById(R.id.pattern_lock_view);
        patternView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onStarted() {
                patternView.removeCallbacks(clearRunnable);
            }

            @Override
            public void onProgress(List<PatternLockView.Dot> progressPattern) {
            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                onPatternDrawn(pattern);
            }

            @Override
            public void onCleared() {
            }
        });
    }

    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
        }
    };

    private void onPatternDrawn(List<PatternLockView.Dot> dots) {
        String pattern = PatternLockUtils.patternToString(patternView, dots);
        if (firstPattern == null) {
            if (dots.size() < MIN_DOTS) {
                showWrong(R.string.lockpattern_too_short);
                return;
            }
            firstPattern = pattern;
            messageView.setText(R.string.lockpattern_confirm_header);
            patternView.clearPattern();
        } else if (firstPattern.equals(pattern)) {
            onPatternChosen(pattern);
        } else {
            firstPattern = null;
            showWrong(R.string.lockpattern_dont_match);
        }
    }

    private void showWrong(int messageRes) {
        messageView.setText(messageRes);
        patternView.setViewMode(PatternLockView.PatternViewMode.WRONG);
        patternView.removeCallbacks(clearRunnable);
        patternView.postDelayed(clearRunnable, 1000);
    }

    protected void onPatternChosen(String pattern) {
        AppLockPasswords.setPatternPassword(this, pattern);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        patternView.removeCallbacks(clearRunnable);
        super.onDestroy();
    }
}
