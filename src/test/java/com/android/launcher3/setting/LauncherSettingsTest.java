package com.android.launcher3.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.alsato.boost.main.ui.activity.EnableFeaturesActivity;
import com.android.launcher3.Launcher;
import com.android.launcher3.ModelWriter;
import com.android.launcher3.TestApps;
import com.android.launcher3.WorkspaceItemInfo;
import com.android.launcher3.helper.AppConfig;
import com.android.launcher3.helper.SingletonHelper;
import com.android.launcher3.setting.ui.activity.AboutUsActivity;
import com.android.launcher3.setting.ui.activity.DeveloperActivity;
import com.android.launcher3.setting.ui.activity.ImportShortcutActivity;
import com.android.launcher3.setting.ui.activity.RateActivity;
import com.android.launcher3.setting.ui.activity.SettingGuideActivity;
import com.welvelix.common.MapConfigSource;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListTextItem;
import com.welvelix.license.ui.activity.LicenseUpgradeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import dcmobile.welvelix.launcher.R;

/** The launcher's settings screens, each started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AboutUsActivity aboutUs(String... config) {
        MapConfigSource.awaitGtm();
        MapConfigSource.bind(SingletonHelper.getInstance(), 0, config);
        return Robolectric.buildActivity(AboutUsActivity.class).setup().get();
    }

    @Test
    public void aboutUsOffersTheNewerVersionInTheMarket() {
        AboutUsActivity about = aboutUs("is_version_code", "11", "is_version_name", "1.0.11");
        about.findViewById(R.id.cu).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) about.getSupportFragmentManager().findFragmentByTag("UpdateDialogFragment");
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent market = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue(market.getDataString().contains(app.getPackageName()));
    }

    @Test
    public void aboutUsSaysTheVersionIsTheLatestAndOpensThePrivacyPolicy() {
        AboutUsActivity about = aboutUs("is_version_code", "10", "is_url_privacy_policy", "https://example.com/privacy%20policy");
        about.findViewById(R.id.cu).performClick();
        assertEquals(app.getString(R.string.wr), ShadowToast.getTextOfLatestToast());
        assertNull(about.getSupportFragmentManager().findFragmentByTag("UpdateDialogFragment"));

        about.findViewById(R.id.l6).performClick();
        Uri uri = shadowOf(about).getNextStartedActivity().getData();
        assertEquals("/privacy policy", uri.getPath());
        assertEquals("10", uri.getQueryParameter("appv"));
        assertEquals(8, uri.getQueryParameter("dt").length());
    }

    @Test
    public void theDeveloperDoorAsksForThePasswordUntilOpened() {
        AboutUsActivity about = aboutUs();
        about.findViewById(R.id.d5).performLongClick();
        idle();
        DialogFragment door = (DialogFragment) about.getSupportFragmentManager()
                .findFragmentByTag("DeveloperPanelConfirmDialogFragment");
        AlertDialog alert = (AlertDialog) door.getDialog();
        EditText password = (EditText) findEditText(alert.getWindow().getDecorView());
        password.setText("guess");
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(alert.isShowing());
        assertNull(shadowOf(about).getNextStartedActivity());

        AppConfig.setDeveloperDoorOpened(app);
        about.findViewById(R.id.d5).performLongClick();
        assertEquals(DeveloperActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    private static View findEditText(View view) {
        if (view instanceof EditText) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theDeveloperScreenMarksTheTutorialFinished() {
        DeveloperActivity developer = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        ThinkList tutorial = developer.findViewById(R.id.q6);
        ThinkListTextItem finished = (ThinkListTextItem) tutorial.getChildAt(1);
        finished.performClick();
        ThinkListTextItem after = (ThinkListTextItem) ((ThinkList) developer.findViewById(R.id.q6)).getChildAt(1);
        assertTrue(textOf(after).contains("True"));
        assertTrue(AppConfig.isTutorialEnabled(app));
    }

    private static String textOf(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            text.append(((TextView) view).getText());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                text.append(textOf(((android.view.ViewGroup) view).getChildAt(i))).append(' ');
            }
        }
        return text.toString();
    }

    private RateActivity rate(int stars) {
        RateActivity rate = Robolectric.buildActivity(RateActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        DialogFragment dialog = (DialogFragment) rate.getSupportFragmentManager().findFragmentByTag("RateStarsDialogFragment");
        View content = dialog.getDialog().findViewById(com.welvelix.common.ui.R.id.ratingBar).getRootView();
        ((RatingBar) content.findViewById(com.welvelix.common.ui.R.id.ratingBar)).setRating(stars);
        content.findViewById(com.welvelix.common.ui.R.id.btn_primary).performClick();
        idle();
        return rate;
    }

    @Test
    public void fiveStarsOpenTheMarketAndFewerTheFeedbackMail() {
        RateActivity five = rate(5);
        Intent market = shadowOf(five).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue(market.getDataString().contains(app.getPackageName()));
        assertTrue(five.isFinishing());
        assertFalse(AppConfig.shouldAskForRate(app));

        RateActivity three = rate(3);
        Intent chooser = shadowOf(three).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void theSettingGuideShowsItsMessageAndCloses() {
        Intent intent = new Intent(app, SettingGuideActivity.class).putExtra("SayWhat", 4);
        SettingGuideActivity guide = Robolectric.buildActivity(SettingGuideActivity.class, intent).setup().get();
        TextView message = guide.findViewById(R.id.rl);
        assertEquals(app.getString(R.string.gw, app.getString(R.string.bd)), message.getText().toString());
        guide.findViewById(R.id.bw).performClick();
        assertTrue(guide.isFinishing());

        assertTrue(Robolectric.buildActivity(SettingGuideActivity.class).setup().get().isFinishing());
    }

    /** The launcher, after the user picks this item of its settings menu. */
    private Launcher pickSettingsItem(int itemId) {
        AppConfig.setImportShortcutChecked(app, false);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        launcher.findViewById(R.id.settings_button).performClick();
        org.robolectric.shadows.ShadowPopupMenu menu = shadowOf(org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu());
        menu.getOnMenuItemClickListener().onMenuItemClick(
                org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(itemId));
        return launcher;
    }

    @Test
    public void theUpgradeItemOpensTheProUpgrade() {
        shadowOf(app).checkActivities(true);
        Intent upgrade = shadowOf(pickSettingsItem(R.id.menu_upgrade_pro)).getNextStartedActivity();
        LicenseUpgradeActivity screen = Robolectric.buildActivity(LicenseUpgradeActivity.class, upgrade).setup().get();
        idle();
        assertEquals("Launcher Pro", ((TextView) screen.findViewById(R.id.tv_pro_title)).getText().toString());
    }

    @Test
    public void theDefaultLauncherItemOpensTheHomeSettingsAndTheGuide() {
        Launcher launcher = pickSettingsItem(R.id.menu_default_launcher);
        Intent settings = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.android.settings.Settings$HomeSettingsActivity", settings.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent guide = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SettingGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(1, guide.getIntExtra("SayWhat", -1));
    }

    @Test
    public void importPreselectsTheSuggestedAppsAndPutsThemOnTheHomeScreen() throws Exception {
        TestApps.install(app, "com.example.notes", "Notes");
        TestApps.install(app, "com.whatsapp", "WhatsApp");
        // The first start offers the import with the installed apps, under the boost features' prompt.
        MapConfigSource.awaitGtm();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        assertEquals(EnableFeaturesActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        Intent importIntent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ImportShortcutActivity.class.getName(), importIntent.getComponent().getClassName());

        ImportShortcutActivity importer = Robolectric.buildActivity(ImportShortcutActivity.class, importIntent).setup().get();
        for (int i = 0; i < 100 && importer.findViewById(R.id.jb).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Button importButton = importer.findViewById(R.id.bu);
        assertEquals(app.getString(R.string.cj, 1), importButton.getText().toString());
        importButton.performClick();

        List<WorkspaceItemInfo> items = new ModelWriter(app).loadWorkspaceItems();
        assertEquals(1, items.size());
        assertEquals("WhatsApp", items.get(0).title.toString());
        assertFalse(AppConfig.isImportShortcutChecked(app));
        assertTrue(importer.isFinishing());
    }
}
