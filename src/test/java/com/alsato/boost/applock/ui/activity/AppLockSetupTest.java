package com.alsato.boost.applock.ui.activity;

import static com.alsato.boost.BoostTests.installApp;
import static com.alsato.boost.BoostTests.waitFor;
import static com.alsato.boost.applock.AppLockTests.draw;
import static com.alsato.boost.applock.AppLockTests.nextIntent;
import static com.alsato.boost.applock.AppLockTests.serviceActions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.business.AppLockPasswords;
import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.applock.service.AppLockMonitorService;
import com.alsato.boost.res.R;
import com.andrognito.patternlockview.PatternLockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

/** First setup from the launcher's shortcut, then the same shortcut asks for the pattern. */
@RunWith(RobolectricTestRunner.class)
public class AppLockSetupTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theShortcutSetsUpAPatternForTheChosenAppsThenAsksForIt() {
        installApp(app, "com.whatsapp", "WhatsApp");
        installApp(app, "com.example.notes", "Notes");

        // No lock yet: the shortcut opens the app picker, with the recommended app ticked first.
        Robolectric.buildActivity(AppLockEntryActivity.class).setup();
        InitAppLockActivity picker = Robolectric.buildActivity(InitAppLockActivity.class,
                nextIntent(app, InitAppLockActivity.class)).setup().get();
        RecyclerView grid = picker.findViewById(R.id.rv_apps);
        Button enable = picker.findViewById(R.id.btn_enable);
        waitFor(() -> grid.getChildCount() == 2 && enable.isEnabled());
        assertEquals("WhatsApp", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(picker.getString(R.string.btn_enable_applock, 1), enable.getText().toString());
        grid.getChildAt(1).performClick();
        assertEquals(picker.getString(R.string.btn_enable_applock, 2), enable.getText().toString());
        enable.performClick();
        assertTrue(picker.isFinishing());

        // The pattern screen is turned (recreated) first. The pattern: too short, then drawn and confirmed.
        InitLockPatternActivity patternScreen = Robolectric.buildActivity(InitLockPatternActivity.class,
                nextIntent(picker, InitLockPatternActivity.class)).setup().recreate().get();
        PatternLockView pattern = patternScreen.findViewById(R.id.pattern_lock_view);
        TextView message = patternScreen.findViewById(R.id.tv_message);
        draw(pattern, 0, 1, 2);
        assertEquals(patternScreen.getString(R.string.lockpattern_too_short), message.getText().toString());
        draw(pattern, 0, 3, 6, 7, 8);
        assertEquals(patternScreen.getString(R.string.lockpattern_confirm_header), message.getText().toString());
        draw(pattern, 0, 3, 6, 7, 8);
        waitFor(patternScreen::isFinishing);

        assertTrue(AppLockSettings.isAppLockEnabled(app));
        assertEquals(1, AppLockSettings.getLockType(app));
        assertTrue(AppLockPasswords.isPasswordValid("03678", AppLockSettings.getPatternPassword(app)));
        assertEquals(new HashSet<>(Arrays.asList("com.whatsapp", "com.example.notes")),
                new HashSet<>(AppLockManager.getInstance(app).getLockedPackageNames()));
        assertTrue(serviceActions(app, AppLockMonitorService.class).contains("start_monitor"));
        nextIntent(patternScreen, AppLockMainActivity.class);

        // Now the shortcut asks for the pattern (purpose 1): a wrong one keeps the screen up.
        Robolectric.buildActivity(AppLockEntryActivity.class).setup();
        Intent confirm = nextIntent(app, ConfirmLockPatternActivity.class);
        assertEquals(1, confirm.getIntExtra("purpose", 0));
        ConfirmLockPatternActivity check = Robolectric.buildActivity(ConfirmLockPatternActivity.class, confirm).setup().get();
        PatternLockView checkPattern = check.findViewById(R.id.pattern_lock_view);
        draw(checkPattern, 0, 1, 2, 5);
        assertFalse(check.isFinishing());
        assertEquals(PatternLockView.PatternViewMode.WRONG, checkPattern.getPatternViewMode());
        draw(checkPattern, 0, 3, 6, 7, 8);
        assertTrue(check.isFinishing());
        nextIntent(check, AppLockMainActivity.class);
    }
}
