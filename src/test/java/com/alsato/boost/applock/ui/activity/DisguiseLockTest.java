package com.alsato.boost.applock.ui.activity;

import static com.alsato.boost.BoostTests.installApp;
import static com.alsato.boost.BoostTests.waitFor;
import static com.alsato.boost.applock.AppLockTests.nextIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.business.lockingscreen.LockingScreenActivity;
import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.applock.model.AppEntry;
import com.alsato.boost.res.R;
import com.welvelix.common.ui.thinklist.ThinkToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Disguise lock: the guide, the first opening that disguises every locked app, one app taken out,
 * the switch, and the fake "app stopped" dialog whose long-pressed OK shows the real lock.
 */
@RunWith(RobolectricTestRunner.class)
public class DisguiseLockTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private List<String> disguised() {
        List<String> packages = new ArrayList<>();
        for (AppEntry entry : AppLockManager.getInstance(app).getLockRecords()) {
            if (entry.isLocked) {
                packages.add(entry.packageName);
            }
        }
        return packages;
    }

    private static boolean rowOn(RecyclerView list, int i) {
        return ((ThinkToggleButton) list.getChildAt(i).findViewById(R.id.cb_select)).isOn();
    }

    @Test
    public void theGuideLeadsToDisguisingTheLockedAppsBehindAFakeForceStopDialog() {
        installApp(app, "com.whatsapp", "WhatsApp");
        installApp(app, "com.example.notes", "Notes");
        AppLockManager manager = AppLockManager.getInstance(app);
        manager.lockApp("com.whatsapp");
        manager.lockApp("com.example.notes");
        manager.setAppLockEnabled(true);

        // The guide, as the advanced tab opens it: "try" plays the demo, back stops it; a long
        // press on OK finishes it and opens the disguise screen.
        DisguiseLockGuideActivity guide = Robolectric.buildActivity(DisguiseLockGuideActivity.class,
                new Intent(app, DisguiseLockGuideActivity.class).putExtra("should_open_disguise_lock_after_done", true))
                .setup().get();
        guide.findViewById(R.id.btn_try).performClick();
        assertTrue(guide.translationView.playing);
        guide.onBackPressed();
        assertFalse(guide.translationView.playing);
        assertFalse(guide.isFinishing());
        guide.findViewById(R.id.btn_ok).performLongClick();
        assertTrue(guide.isFinishing());
        assertTrue(AppLockSettings.isDisguiseTipShown(app));
        assertEquals(app.getString(R.string.toast_disguise_lock_enabled), ShadowToast.getTextOfLatestToast());

        // First opening: every locked app is disguised and the switch turns on.
        DisguiseLockActivity disguise = Robolectric.buildActivity(DisguiseLockActivity.class,
                nextIntent(guide, DisguiseLockActivity.class)).setup().get();
        RecyclerView list = disguise.findViewById(R.id.trv_disguise_lock);
        waitFor(() -> list.getChildCount() == 2 && rowOn(list, 0) && rowOn(list, 1));
        assertEquals(List.of("com.whatsapp", "com.example.notes"), disguised());
        assertFalse(AppLockSettings.isDisguiseLockPending(app));
        assertTrue(AppLockSettings.isDisguiseLockEnabled(app));
        assertEquals(View.GONE, disguise.findViewById(R.id.v_mask).getVisibility());

        // Notes (in lock order, second) is taken out of the disguise.
        assertEquals("Notes", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        list.getChildAt(1).performClick();
        waitFor(() -> !rowOn(list, 1));
        assertEquals(List.of("com.whatsapp"), disguised());

        // The switch off: the list is masked; opened again the screen shows it off.
        ((ThinkToggleButton) disguise.findViewById(R.id.sw_enable)).performClick();
        assertFalse(AppLockSettings.isDisguiseLockEnabled(app));
        assertEquals(View.VISIBLE, disguise.findViewById(R.id.v_mask).getVisibility());
        DisguiseLockActivity again = Robolectric.buildActivity(DisguiseLockActivity.class).setup().get();
        RecyclerView againList = again.findViewById(R.id.trv_disguise_lock);
        waitFor(() -> againList.getChildCount() == 2);
        assertFalse(((ThinkToggleButton) again.findViewById(R.id.sw_enable)).isOn());
        assertEquals(app.getString(R.string.disabled), ((TextView) again.findViewById(R.id.tv_switch)).getText().toString());
        assertEquals(List.of("com.whatsapp"), disguised());

        // A disguised app's locking screen shows the fake dialog; a long press on OK uncovers the lock.
        LockingScreenActivity locking = Robolectric.buildActivity(LockingScreenActivity.class,
                new Intent(app, LockingScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("package_name", "com.whatsapp").putExtra("disguise_lock_mode_enabled", true))
                .setup().get();
        View fake = locking.findViewById(R.id.rl_disguise_lock_container);
        assertEquals(View.VISIBLE, fake.getVisibility());
        fake.findViewById(R.id.dialog_force_stop).findViewById(R.id.btn_ok).performLongClick();
        assertEquals(View.GONE, fake.getVisibility());
        assertEquals(View.VISIBLE, locking.findViewById(R.id.pattern_lock_view).getVisibility());
    }
}
