/*
 * Unlocks by PIN without a submit step. Every edit to the entry field runs PinTextWatcher, which
 * compares the text with the stored PIN once it has at least four characters. Digits come from the
 * dial pad and the delete button only as edits to the field. A match hands off to the base class's
 * navigateAfterUnlock and closes the screen. If typing pauses at four or more characters without a
 * match, a two-second timer on mHandler empties the field. When a security question exists, the
 * title bar offers a forgot button that opens the reset screen.
 */
package com.alsato.boost.applock.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.business.AppLockPasswords;
import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.res.R;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.ui.view.dialpad.DialPadTheme;
import com.welvelix.common.ui.view.dialpad.DialPadView;

import java.util.ArrayList;
import java.util.List;

public class ConfirmLockPinActivity extends LockVerifyActivity {

    private Handler mHandler;
    EditText pinEntry;
    private ViewGroup mFingerprintContainer;
    /**
     * Key 256 empties the field, and any other key appends its id as decimal text, so key 3 turns
     * "12" into "123". Both paths go through setText and therefore through PinTextWatcher.
     */
    private final DialPadView.OnDialPadListener dialPadListener = new DialPadView.OnDialPadListener() {
        @Override
        public void onKeyPressed(int key) {
            // 256 is the id of the checkmark key
            if (key == 256) {
                pinEntry.setText("");
            } else {
                String currentEntry = pinEntry.getText().toString();
                pinEntry.setText(String.format("%s%s", currentEntry, key));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirm_lock_pin);

        // Runs the clear timer; it is created before the watcher is attached, so afterTextChanged
        // can always use it.
        mHandler = new Handler();

        List<TitleBar.ButtonItem> buttonItems = new ArrayList<>();
        AppLockManager appLockMgr = AppLockManager.getInstance(this);
        if (appLockMgr.hasSecurityQuestion()) {
            buttonItems.add(new TitleBar.ButtonItem(new TitleBar.IconSpec(R.drawable.ic_title_button_forgot), new TitleBar.TextSpec(R.string.forgot_confirm), new TitleBar.ItemActionListener() {
                @Override
                public void onAction() {
                    Intent intent = new Intent(ConfirmLockPinActivity.this, AppLockResetPasswordActivity.class);
                    ConfirmLockPinActivity.this.startActivity(intent);
                }
            }));
        }

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        TitleBar.TitleMode titleMode = TitleBar.TitleMode.View;
        titleBar.getConfigure()
                .setTitle(titleMode, R.string.title_app_lock)
                .setButtonItems(buttonItems)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .apply();

        pinEntry = (EditText) findViewById(R.id.passwordEntry);

        DialPadView dialPadView = (DialPadView) findViewById(R.id.dialpad);
        dialPadView.populate(
                DialPadTheme.create(this),
                DialPadView.DialPadEntry.empty(),
                DialPadView.DialPadEntry.ofIcon(R.drawable.ic_dialpad_checkmark, true, 256),
                AppLockSettings.isPinPadOptionEnabled(this));
        dialPadView.setOnDialPadListener(dialPadListener);
        dialPadView.setTactileFeedbackEnabled(AppLockSettings.isTactileFeedbackEnabled(this));

        pinEntry.addTextChangedListener(new PinTextWatcher());

        ImageButton delButton = (ImageButton) findViewById(R.id.btn_remove);
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = pinEntry.getText().toString();
                if (pin.length() > 0) {
                    pin = pin.substring(0, pin.length() - 1);
                    pinEntry.setText(pin);
                }
            }
        });
        delButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                pinEntry.setText("");
                return true;
            }
        });

        mFingerprintContainer = findViewById(R.id.rl_fingerprint_container);
    }

    @Override
    protected final View getFingerprintView() {
        return mFingerprintContainer;
    }

    /**
     * Posted by PinTextWatcher. Emptying the field re-enters the watcher, which sees length 0 and
     * posts nothing.
     */
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            pinEntry.setText("");
        }
    };

    private final class PinTextWatcher implements TextWatcher {
        /**
         * Length at the previous check. It is reset to 0 whenever the text is shorter than 4,
         * which lets deletions skip the comparison.
         */
        int lastLength;

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit cancels the pending clear, and it is posted again only for 4 or more
            // characters.
            mHandler.removeCallbacks(clearRunnable);
            String pin = pinEntry.getText().toString();

            if (pin.length() < 4) {
                lastLength = 0;
                return;
            }
            // clear the entry if nothing more is typed for a while
            mHandler.postDelayed(clearRunnable, 2000);

            // Shortening a PIN of 4 or more characters records the new length but skips the check.
            // For example, deleting "12345" down to "1234" does not compare "1234", while typing
            // another digit does.
            if (pin.length() < lastLength) {
                lastLength = pin.length();
                return;
            }
            lastLength = pin.length();

            boolean success = AppLockPasswords.isPasswordValid(pin, AppLockSettings.getPinPassword(ConfirmLockPinActivity.this));
            if (success) {
                // Stops the clear so it cannot run on the closing screen.
                mHandler.removeCallbacks(clearRunnable);
                ConfirmLockPinActivity.this.navigateAfterUnlock();
                finish();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
