/*
 * Lets the user pick a new numeric PIN in two passes: the first entry is checked for length and
 * digits, then must be typed again and match before it is stored. Digits reach the password-style
 * entry field only as edits made by the dial pad and the delete button. While a first PIN is being
 * chosen, the field's text watcher shows live hints. The checkmark key drives the step machine
 * held in mPinStep, and the first entry is kept in mFirstPin until the second entry matches or
 * fails. Both fields are saved across recreation, so a half-finished choice survives, and the
 * "to_reset" extra only picks the opening header.
 */
package com.alsato.boost.applock.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alsato.boost.applock.business.AppLockPasswords;
import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.res.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.ui.view.dialpad.DialPadTheme;
import com.welvelix.common.ui.view.dialpad.DialPadView;

/**
 * @Description Activity to choose and confirm a pin code.
 */
public class ChooseLockPinActivity extends LockableActivity {

    static final ThLogger logger = ThLogger.forClass(ChooseLockPinActivity.class);

    EditText mPinEntry;
    TextView mTitleView;
    /**
     * First accepted PIN, held while the user retypes it; null before the first pass is accepted
     * and again after a mismatch.
     */
    String mFirstPin;
    /**
     * Current step; it is null only until onCreate's first setStep call, which is why
     * onSaveInstanceState checks it.
     */
    PinStep mPinStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_choose_lock_pin);

        TitleBar titleBar = findViewById(R.id.title_bar);
        TitleBar.TitleMode titleMode = TitleBar.TitleMode.View;
        titleBar.getConfigure()
                .setTitle(titleMode, R.string.title_app_lock)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .apply();

        mTitleView = (TextView) findViewById(R.id.tv_title);
        mPinEntry = (EditText) findViewById(R.id.passwordEntry);
        // Number password input with no full-screen extract editor, so digits stay masked in the
        // field itself.
        mPinEntry.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mPinEntry.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        mPinEntry.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                String pin = mPinEntry.getText().toString();
                // Hints apply only while a first PIN is being entered; during ConfirmPinCode the
                // header set by setStep stays. An empty field, as left by setStep, also keeps the
                // header. For example, "12" shows the too-short text with 4, and "1234" shows the
                // press-continue text.
                if (mPinStep == PinStep.SetPassword || mPinStep == PinStep.ResetPassword || mPinStep == PinStep.ConfirmWrong) {
                    int length = pin.length();
                    if (length > 0) {
                        if (length < 4) {
                            String msg;
                            msg = getString(R.string.lockpassword_passcode_too_short, 4);
                            mTitleView.setText(msg);
                        } else {
                            String errorMsg = validatePin(pin);
                            if (errorMsg != null) {
                                mTitleView.setText(errorMsg);
                            } else {
                                mTitleView.setText(R.string.lockpassword_press_continue);
                            }
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        DialPadView dialPadView = findViewById(R.id.dialpad);
        DialPadTheme theme = DialPadTheme.create(this);
        DialPadView.DialPadEntry emtpy = DialPadView.DialPadEntry.empty();
        // The right-hand key is the checkmark with id 100, and the left slot stays empty.
        DialPadView.DialPadEntry rightCircle = DialPadView.DialPadEntry.ofIcon(R.drawable.ic_dialpad_checkmark, false, 100);
        dialPadView.populate(theme, emtpy, rightCircle, false);

        dialPadView.setOnDialPadListener(new DialPadView.OnDialPadListener() {
            @Override
            public void onKeyPressed(int keyId) {
                // 100 is the id of the checkmark key
                if (keyId == 100) {
                    String pin = mPinEntry.getText().toString();
                    // An empty field makes the checkmark do nothing in every step.
                    if (TextUtils.isEmpty(pin)) {
                        return;
                    }
                    // First pass: a valid PIN is remembered and the screen moves to confirmation,
                    // which clears the field. An invalid one shows the reason and shakes the
                    // field, keeping the typed text.
                    if (mPinStep == PinStep.SetPassword || mPinStep == PinStep.ResetPassword || mPinStep == PinStep.ConfirmWrong) {
                        String errorMsg = validatePin(pin);
                        if (errorMsg == null) {
                            mFirstPin = pin;
                            setStep(PinStep.ConfirmPinCode);
                        } else {
                            mTitleView.setText(errorMsg);
                            Animation shake = AnimationUtils.loadAnimation(ChooseLockPinActivity.this, R.anim.th_shake);
                            mPinEntry.startAnimation(shake);
                        }
                        return;
                    }
                    // Second pass: a match stores the PIN, records lock type 2 and returns
                    // RESULT_OK. A mismatch forgets the first PIN and moves to ConfirmWrong, which
                    // restarts the first pass under a mismatch header.
                    if (mPinStep == PinStep.ConfirmPinCode) {
                        if (mFirstPin.equals(pin)) {
                            logger.debug("Success to set Lock Pin.");
                            AppLockPasswords.setPinPassword(ChooseLockPinActivity.this, pin);
                            AppLockSettings.getInstance(ChooseLockPinActivity.this).setLockType(2);
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            mFirstPin = null;
                            setStep(PinStep.ConfirmWrong);
                        }
                        return;
                    }
                    return;
                }
                // Any other key appends its id as decimal text, so key 7 turns "12" into "127";
                // setText then runs the watcher above.
                String pin = mPinEntry.getText().toString() + keyId;
                mPinEntry.setText(pin);
            }
        });
        dialPadView.setEnabled(true);

        ImageButton delButton = (ImageButton) findViewById(R.id.btn_remove);
        // Delete handling is skipped when the layout has no btn_remove view. A tap drops the last
        // digit, and a long press empties the field.
        if (delButton != null) {
            delButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String pin = mPinEntry.getText().toString();
                    if (pin.length() > 0) {
                        pin = pin.substring(0, pin.length() - 1);
                        mPinEntry.setText(pin);
                    }
                }
            });
            delButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mPinEntry.setText(null);
                    return true;
                }
            });
        }

        // On a fresh start the "to_reset" extra picks the opening step; both steps behave alike
        // and differ only in the header.
        if (savedInstanceState == null) {
            boolean resetPasscode = getIntent().getBooleanExtra("to_reset", false);
            if (resetPasscode) {
                setStep(PinStep.ResetPassword);
            } else {
                setStep(PinStep.SetPassword);
            }
        } else {
            // A recreated screen resumes the saved step and first PIN.
            mFirstPin = savedInstanceState.getString("first_pin");
            // Falls back to SetPassword when no step name was saved.
            setStep(PinStep.valueOf(savedInstanceState.getString("pin_step", PinStep.SetPassword.name())));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPinStep != null) {
            outState.putString("pin_step", mPinStep.name());
        }
        // May be null, and the restore path reads it back as null.
        outState.putString("first_pin", mFirstPin);
    }

    /**
     * Steps of the choose flow, each carrying the string resource shown as the header when that
     * step is entered.
     */
    enum PinStep {
        ResetPassword(R.string.lockpassword_reset_your_passcode_header),
        SetPassword(R.string.lockpassword_choose_your_passcode_header),
        ConfirmPinCode(R.string.lockpassword_confirm_your_passcode_header),
        ConfirmWrong(R.string.lockpassword_confirm_passwords_dont_match);

        int headerResId;

        PinStep(int headerResId) {
            this.headerResId = headerResId;
        }
    }

    /**
     * Entering a new step replaces the header and clears the field. Re-entering the current step
     * does nothing, so neither the header nor the typed text is reset.
     */
    private void setStep(PinStep step) {
        if (mPinStep == step) {
            return;
        }

        mPinStep = step;
        mTitleView.setText(mPinStep.headerResId);
        mPinEntry.setText(null);
    }

    /**
     * Returns null for an acceptable PIN, otherwise a user-facing reason. The checks run in order:
     * fewer than 4 characters, more than 16, then any character outside '0'..'9'. For example,
     * "12a4" passes both length checks and fails on 'a'.
     */
    private String validatePin(String pin) {
        String msg = null;
        if (pin.length() < 4) {
            msg = getString(R.string.lockpassword_passcode_too_short, 4);
        } else if (pin.length() > 16) {
            msg = getString(R.string.lockpassword_passcode_too_long, 16);
        } else {
            boolean allNumbers = true;
            for (int i = 0; i < pin.length(); i++) {
                char c = pin.charAt(i);
                if (c <= ' ' || c > 127 || (c < '0' || c > '9')) {
                    allNumbers = false;
                    break;
                }
            }
            if (!allNumbers) {
                msg = getString(R.string.lockpassword_passcode_contains_non_digits);
            }
        }
        return msg;
    }

}
