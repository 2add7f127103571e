package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.helper.AppConfig;
import com.android.launcher3.setting.ui.activity.AboutUsActivity;
import com.android.launcher3.shortcuts.DeepShortcutView;
import com.android.launcher3.shortcuts.activity.CreateWorkspaceSettingShortcutActivity;
import com.android.launcher3.shortcuts.activity.WorkspaceSettingActivity;
import com.welvelix.apphider.HiddenAppsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import dcmobile.welvelix.launcher.R;

/** The home screen: all apps less the hidden ones, shortcuts put on the home screen, its settings menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherHomeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        shadowOf(app).checkActivities(true);
        AppConfig.setImportShortcutChecked(app, false);
        TestApps.install(app, "com.example.alpha", "Alpha");
        TestApps.install(app, "com.example.beta", "Beta");
        TestApps.install(app, "com.example.zeta", "zeta");
        TestApps.install(app, "com.example.digits", "1Password");
    }

    private Launcher startLauncher() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
        layOut(launcher);
        return launcher;
    }

    private static void layOut(Launcher launcher) {
        View decor = launcher.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    private static List<String> appNames(Launcher launcher) {
        RecyclerView apps = launcher.findViewById(R.id.apps);
        List<String> names = new ArrayList<>();
        for (int i = 1; i < apps.getChildCount(); i++) {
            ViewGroup grid = apps.getChildAt(i).findViewById(R.id.u8);
            for (int j = 0; j < grid.getChildCount(); j++) {
                names.add(((TextView) grid.getChildAt(j)).getText().toString());
            }
        }
        return names;
    }

    private static View appView(Launcher launcher, String name) {
        RecyclerView apps = launcher.findViewById(R.id.apps);
        for (int i = 1; i < apps.getChildCount(); i++) {
            ViewGroup grid = apps.getChildAt(i).findViewById(R.id.u8);
            for (int j = 0; j < grid.getChildCount(); j++) {
                if (name.equals(((TextView) grid.getChildAt(j)).getText().toString())) {
                    return grid.getChildAt(j);
                }
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void appsAreInSectionsAndTheAppHidersAppsAreLeftOut() {
        PackageInfo hider = new PackageInfo();
        hider.packageName = "com.welvelix.apphider";
        hider.versionCode = 10;
        shadowOf(app.getPackageManager()).installPackage(hider);
        ProviderInfo provider = new ProviderInfo();
        provider.authority = HiddenAppsProvider.AUTHORITY;
        Robolectric.buildContentProvider(HiddenAppsProvider.class).create(provider);
        HiddenAppsProvider.hiddenPackages.add("com.example.beta");

        Launcher launcher = startLauncher();
        // Sections A to Z in name order, then the names that start with no letter.
        assertEquals(List.of("Alpha", "zeta", "1Password"), appNames(launcher));
        ViewGroup index = launcher.findViewById(R.id.apps_index);
        assertEquals(3, index.getChildCount());
        assertEquals("Z", ((TextView) index.getChildAt(1)).getText().toString());
    }

    @Test
    public void aLongPressPutsAnAppOnTheHomeScreenAndATapThereStartsIt() {
        Launcher launcher = startLauncher();
        View beta = appView(launcher, "Beta");
        beta.performLongClick();
        layOut(launcher);
        DeepShortcutView menu = (DeepShortcutView) launcher.dragLayer.getChildAt(launcher.dragLayer.getChildCount() - 1);
        // A menu just under the app, its row readable on its background.
        int[] betaAt = new int[2];
        int[] menuAt = new int[2];
        beta.getLocationInWindow(betaAt);
        menu.getLocationInWindow(menuAt);
        assertEquals(betaAt[0], menuAt[0]);
        assertEquals(betaAt[1] + beta.getHeight(), menuAt[1]);
        assertTrue(menu.getWidth() < launcher.dragLayer.getWidth() / 2);
        TextView row = (TextView) menu.getChildAt(0);
        int background = ((GradientDrawable) menu.getBackground()).getColor().getDefaultColor();
        assertTrue(ColorUtils.calculateContrast(row.getCurrentTextColor(), background) >= 4.5);
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The menu is closed and the app is on the first free cell of the first page.
        assertFalse(launcher.dragLayer.getChildAt(launcher.dragLayer.getChildCount() - 1) instanceof DeepShortcutView);
        View shortcut = launcher.workspace.getPage(0).getChildAt(0, 0);
        assertEquals("Beta", ((TextView) shortcut).getText().toString());
        assertEquals(1, new ModelWriter(app).loadWorkspaceItems().size());
        shortcut.performClick();
        assertEquals("com.example.beta.MainActivity",
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAppAddedToAFullHomeScreenGoesOnANewPage() {
        Intent web = new Intent(InstallShortcutReceiver.ACTION_INSTALL_SHORTCUT)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Web")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW));
        for (int i = 0; i < 60; i++) {
            app.sendBroadcast(web);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Launcher launcher = startLauncher();
        appView(launcher, "Beta").performLongClick();
        ((DeepShortcutView) launcher.dragLayer.getChildAt(launcher.dragLayer.getChildCount() - 1)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, launcher.workspace.getChildCount());
        assertEquals("Beta", ((TextView) launcher.workspace.getPage(3).getChildAt(0, 0)).getText().toString());
        Launcher reloaded = startLauncher();
        assertEquals("Beta", ((TextView) reloaded.workspace.getPage(3).getChildAt(0, 0)).getText().toString());
    }

    @Test
    public void aSwipeOverTheHomeScreenShowsItsNextPage() {
        InstallShortcutReceiver.install(TestApps.install(app, "com.example.eta", "Eta"), app);
        Launcher launcher = startLauncher();
        shadowOf(launcher).clearNextStartedActivities();
        View eta = launcher.workspace.getPage(0).getChildAt(0, 0);
        // From the app on page 1 to the left.
        float x = eta.getX() + eta.getWidth() / 2f;
        float y = eta.getY() + eta.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            launcher.workspace.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, actions[i], x - i * 200, y, 0));
        }
        assertEquals(View.VISIBLE, launcher.workspace.getPage(1).getVisibility());
        assertEquals(View.INVISIBLE, launcher.workspace.getPage(0).getVisibility());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void anInstallShortcutBroadcastPutsTheShortcutOnTheHomeScreen() {
        Launcher launcher = startLauncher();
        Intent target = new Intent(Intent.ACTION_VIEW).setClassName("com.example.alpha", "com.example.alpha.Compose");
        Intent install = new Intent(InstallShortcutReceiver.ACTION_INSTALL_SHORTCUT)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Compose")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, target)
                .putExtra("duplicate", false);
        app.sendBroadcast(install);
        app.sendBroadcast(install);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, new ModelWriter(app).loadWorkspaceItems().size());
        TextView shortcut = (TextView) launcher.workspace.getPage(0).getChildAt(0, 0);
        assertEquals("Compose", shortcut.getText().toString());
    }

    @Test
    public void theHomeSettingsShortcutIsMadeForThePickerAndOpensTheSettingsMenu() {
        Intent create = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        Activity creator = Robolectric.buildActivity(CreateWorkspaceSettingShortcutActivity.class, create).setup().get();
        assertTrue(creator.isFinishing());
        Intent result = shadowOf(creator).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(creator).getResultCode());
        assertEquals(app.getString(R.string.t9), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(WorkspaceSettingActivity.class.getName(), shortcut.getComponent().getClassName());

        Launcher launcher = startLauncher();
        app.sendBroadcast(new Intent(InstallShortcutReceiver.ACTION_INSTALL_SHORTCUT).putExtras(result));
        shadowOf(Looper.getMainLooper()).idle();
        launcher.workspace.getPage(0).getChildAt(0, 0).performClick();
        ShadowPopupMenu menu = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        assertNotNull(menu);
        menu.getOnMenuItemClickListener().onMenuItemClick(
                ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_about));
        assertEquals(AboutUsActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
