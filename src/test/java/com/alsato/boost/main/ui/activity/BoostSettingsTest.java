package com.alsato.boost.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.alsato.boost.autoboost.business.AutoBoostManager;
import com.alsato.boost.chargemonitor.core.ChargeMonitorManager;
import com.alsato.boost.chargemonitor.ui.activity.ChargeMonitorSettingActivity;
import com.alsato.boost.common.CommonSettings;
import com.alsato.boost.reminder.business.ReminderSettings;
import com.alsato.boost.shortcutboost.ui.activity.ShortcutBoostActivity;
import com.alsato.boost.toolbar.ToolbarPrefs;
import com.alsato.boost.toolbar.ui.activity.ToolbarSettingActivity;
import com.android.launcher3.Launcher;
import com.android.launcher3.helper.AppConfig;
import com.welvelix.common.MapConfigSource;
import com.welvelix.common.RemoteConfigManager;
import com.welvelix.common.ui.thinklist.ThinkList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import dcmobile.welvelix.launcher.R;

/** The boost settings, the reminder settings and the enable-features prompt, with both remote feature flags on as the app ships. */
@RunWith(RobolectricTestRunner.class)
public class BoostSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void featuresOn() {
        MapConfigSource.awaitGtm();
    }

    private static View row(Activity activity, int listId, int index) {
        return ((ThinkList) activity.findViewById(listId)).getChildAt(index);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void pick(FragmentActivity activity, String tag, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ListView list = dialog.getDialog().findViewById(R.id.lv_list);
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachBoostSettingOpensItsScreenOrChangesItsSetting() {
        CommonSettings.setAlwaysAddShortcutEnabled(app, true);
        ToolbarPrefs.setNotificationToolbarEnabled(app, false);
        CleanSettingsActivity settings = Robolectric.buildActivity(CleanSettingsActivity.class,
                new Intent(app, CleanSettingsActivity.class)).setup().get();

        row(settings, R.id.tl_advanced, 0).performClick();
        assertEquals(ChargeMonitorSettingActivity.class.getName(), startedClass(settings));
        // The managers are process-wide, bound to the first test's app: asked, not their prefs.
        AutoBoostManager autoBoost = AutoBoostManager.getInstance(app);
        boolean wasOn = autoBoost.shouldAutoBoost();
        row(settings, R.id.tl_advanced, 1).performClick();
        assertEquals(!wasOn, autoBoost.shouldAutoBoost());
        View toolbar = row(settings, R.id.tl_advanced, 2);
        assertEquals(settings.getString(R.string.th_thinklist_item_toggle_off), text(toolbar, R.id.th_tv_list_item_value));
        toolbar.performClick();
        assertEquals(ToolbarSettingActivity.class.getName(), startedClass(settings));
        row(settings, R.id.tl_advanced, 3).performClick();
        assertEquals(NotificationSettingActivity.class.getName(), startedClass(settings));

        // The one-tap boost shortcut is pinned through the ShortcutManager.
        row(settings, R.id.tl_advanced, 4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals(ShortcutBoostActivity.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());

        row(settings, R.id.tl_general, 0).performClick();
        pick(settings, "TemperatureUnitDialogFragment", 0);
        assertEquals(1, CommonSettings.getTemperatureUnit(app));
        assertEquals("\u2103", text(row(settings, R.id.tl_general, 0), R.id.th_tv_list_item_value));
    }

    @Test
    public void theReminderSettingsSetTheJunkFrequencyAndTurnRemindersOff() {
        NotificationSettingActivity settings = Robolectric.buildActivity(NotificationSettingActivity.class,
                new Intent(app, NotificationSettingActivity.class)).setup().get();
        row(settings, R.id.tl_enable, 0).performClick();
        pick(settings, "ReminderFrequencyDialogFragment", 2);
        assertEquals(2, ReminderSettings.getJunkCleanReminderFrequency(app));
        assertEquals(settings.getResources().getStringArray(R.array.desc_junk_reminder_frequency)[2],
                text(row(settings, R.id.tl_enable, 0), R.id.th_tv_list_item_comment));

        assertTrue(ReminderSettings.isCpuCoolerReminderEnabled(app));
        row(settings, R.id.tl_enable, 2).performClick();
        assertFalse(ReminderSettings.isCpuCoolerReminderEnabled(app));
    }

    @Test
    public void theLauncherOffersTheFeaturesOnceAndTheUseButtonTurnsThemOn() {
        AppConfig.setImportShortcutChecked(app, false);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        Intent prompt = shadowOf(launcher).getNextStartedActivity();
        assertEquals(EnableFeaturesActivity.class.getName(), prompt.getComponent().getClassName());

        EnableFeaturesActivity features = Robolectric.buildActivity(EnableFeaturesActivity.class, prompt).setup().get();
        assertEquals(View.VISIBLE, features.findViewById(R.id.rl_auto_boost).getVisibility());
        assertEquals(View.VISIBLE, features.findViewById(R.id.rl_charge_monitor).getVisibility());
        TextView privacy = features.findViewById(R.id.tv_agree_to_privacy_policy);
        Spanned link = (Spanned) privacy.getText();
        MapConfigSource.bind(RemoteConfigManager.getInstance(), 1, "is_url_privacy_policy", "https://privacy.example/launcher");
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(privacy);
        MapConfigSource.restoreGtm();
        assertEquals("https://privacy.example/launcher", shadowOf(features).getNextStartedActivity().getDataString());

        features.findViewById(R.id.btn_use).performClick();
        assertTrue(features.isFinishing());
        assertTrue(AutoBoostManager.getInstance(app).shouldAutoBoost());
        assertTrue(ChargeMonitorManager.getInstance(app).isMonitoringEnabled());
        assertTrue(CommonSettings.isAutoBoostPromptShown(app) && CommonSettings.isChargeMonitorPromptShown(app));

        Launcher again = Robolectric.buildActivity(Launcher.class).setup().get();
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }
}
