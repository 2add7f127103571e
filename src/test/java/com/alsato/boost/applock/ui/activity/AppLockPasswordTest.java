package com.alsato.boost.applock.ui.activity;

import static com.alsato.boost.applock.AppLockTests.dialog;
import static com.alsato.boost.applock.AppLockTests.draw;
import static com.alsato.boost.applock.AppLockTests.nextIntent;
import static com.alsato.boost.applock.AppLockTests.row;
import static com.alsato.boost.applock.AppLockTests.tapListItem;
import static com.alsato.boost.applock.AppLockTests.tapTitleButton;
import static com.alsato.boost.applock.AppLockTests.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.business.AppLockPasswords;
import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.res.R;
import com.andrognito.patternlockview.PatternLockView;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;
import com.welvelix.common.ui.view.dialpad.DialPadView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Changing the lock (pattern to PIN and back) from the settings, setting the security question,
 * and the forgotten-PIN reset through it, each checked by the verify screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockPasswordTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static String value(android.view.View row) {
        return ((TextView) row.findViewById(com.welvelix.common.ui.R.id.th_tv_list_item_value)).getText().toString();
    }

    private static void choosePin(ChooseLockPinActivity chooser, String first, String second) {
        DialPadView pad = chooser.findViewById(R.id.dialpad);
        type(pad, first);
        pad.getChildAt(11).performClick();
        assertEquals(chooser.getString(R.string.lockpassword_confirm_your_passcode_header),
                ((TextView) chooser.findViewById(R.id.tv_title)).getText().toString());
        type(pad, second);
        pad.getChildAt(11).performClick();
    }

    @Test
    public void theLockIsChangedVerifiedAndResetThroughTheSecurityQuestion() {
        AppLockPasswords.setPatternPassword(app, "0123");

        // The settings: lock type "pattern"; switching to PIN opens the PIN chooser.
        ActivityController<AppLockSettingsActivity> settingsController =
                Robolectric.buildActivity(AppLockSettingsActivity.class).setup();
        AppLockSettingsActivity settings = settingsController.get();
        assertEquals(settings.getString(R.string.lock_type_pattern), value(row(settings, R.id.tl_main, 1)));
        row(settings, R.id.tl_main, 1).performClick();
        tapListItem(dialog(settings, "LockTypeDialogFragment"), 1);
        // The chooser is turned (recreated) before the PIN is typed.
        ChooseLockPinActivity pinChooser = Robolectric.buildActivity(ChooseLockPinActivity.class,
                nextIntent(settings, ChooseLockPinActivity.class)).setup().recreate().get();
        TextView header = pinChooser.findViewById(R.id.tv_title);
        assertEquals(pinChooser.getString(R.string.lockpassword_choose_your_passcode_header), header.getText().toString());
        choosePin(pinChooser, "1234", "1235");
        assertEquals(pinChooser.getString(R.string.lockpassword_confirm_passwords_dont_match), header.getText().toString());
        choosePin(pinChooser, "1234", "1234");
        assertTrue(pinChooser.isFinishing());
        assertEquals(2, AppLockSettings.getLockType(app));
        assertTrue(AppLockPasswords.isPasswordValid("1234", AppLockSettings.getPinPassword(app)));

        // Back on the settings (no lock asked: the chooser was its own step), the type reads PIN.
        settingsController.pause().stop().restart().resume();
        assertEquals(settings.getString(R.string.lock_type_pin), value(row(settings, R.id.tl_main, 1)));

        // The security question: the dialog checks the question shown; another one is picked.
        row(settings, R.id.tl_main, 2).performClick();
        SecurityQuestionActivity question = Robolectric.buildActivity(SecurityQuestionActivity.class,
                nextIntent(settings, SecurityQuestionActivity.class)).setup().get();
        String[] questions = app.getResources().getStringArray(R.array.retrieve_pwd_questions);
        question.findViewById(R.id.v_question).performClick();
        AlertDialog choose = dialog(question, "ChooseQuestionsDialogFragment");
        ListView list = choose.findViewById(com.welvelix.common.ui.R.id.lv_list);
        assertTrue(((ThemedDialogFragment.ListItem) list.getAdapter().getItem(0)).checked);
        assertFalse(((ThemedDialogFragment.ListItem) list.getAdapter().getItem(1)).checked);
        tapListItem(choose, 2);
        ((EditText) question.findViewById(R.id.et_answer)).setText("Elm Road");
        question.findViewById(R.id.btn_save).performClick();
        assertTrue(question.isFinishing());
        assertEquals(questions[2], AppLockSettings.getSecurityQuestion(app));
        assertNotEquals("Elm Road", AppLockSettings.getSecurityAnswer(app));

        // The PIN check as the floating locking screen's settings item asks (purpose 2): now it
        // offers "forgot".
        AppLockManager.startLockVerification(app, 2, null, true, false, true);
        ConfirmLockPinActivity confirm = Robolectric.buildActivity(ConfirmLockPinActivity.class,
                nextIntent(app, ConfirmLockPinActivity.class)).setup().get();
        DialPadView pad = confirm.findViewById(R.id.dialpad);
        type(pad, "9999");
        assertFalse(confirm.isFinishing());
        tapTitleButton(confirm, 0);

        // Reset: a wrong answer stays; the right one, in any case, opens the PIN chooser to reset.
        AppLockResetPasswordActivity reset = Robolectric.buildActivity(AppLockResetPasswordActivity.class,
                nextIntent(confirm, AppLockResetPasswordActivity.class)).setup().get();
        assertEquals(questions[2], ((TextView) reset.findViewById(R.id.tv_question)).getText().toString());
        EditText answer = reset.findViewById(R.id.et_answer);
        answer.setText("Oak Road");
        reset.findViewById(R.id.btn_confirm).performClick();
        assertFalse(reset.isFinishing());
        answer.setText("elm road");
        reset.findViewById(R.id.btn_confirm).performClick();
        Intent resetPin = nextIntent(reset, ChooseLockPinActivity.class);
        assertTrue(resetPin.getBooleanExtra("to_reset", false));
        ChooseLockPinActivity newPin = Robolectric.buildActivity(ChooseLockPinActivity.class, resetPin).setup().get();
        assertEquals(newPin.getString(R.string.lockpassword_reset_your_passcode_header),
                ((TextView) newPin.findViewById(R.id.tv_title)).getText().toString());
        choosePin(newPin, "5678", "5678");

        // The wrong PIN has been cleared meanwhile; the new one opens the settings.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", ((EditText) confirm.findViewById(R.id.passwordEntry)).getText().toString());
        type(pad, "5678");
        assertTrue(confirm.isFinishing());
        nextIntent(confirm, AppLockSettingsActivity.class);

        // Back to a pattern from the settings: drawn and confirmed, it is the lock again.
        row(settings, R.id.tl_main, 1).performClick();
        tapListItem(dialog(settings, "LockTypeDialogFragment"), 0);
        ChooseLockPatternActivity patternChooser = Robolectric.buildActivity(ChooseLockPatternActivity.class,
                nextIntent(settings, ChooseLockPatternActivity.class)).setup().get();
        PatternLockView pattern = patternChooser.findViewById(R.id.pattern_lock_view);
        draw(pattern, 2, 4, 6, 7);
        draw(pattern, 2, 4, 6, 7);
        assertTrue(patternChooser.isFinishing());
        assertEquals(1, AppLockSettings.getLockType(app));
        assertTrue(AppLockPasswords.isPasswordValid("2467", AppLockSettings.getPatternPassword(app)));
    }
}
