package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat;

import com.android.launcher3.helper.AppConfig;
import com.android.launcher3.shortcuts.DeepShortcutView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.ArrayList;
import java.util.List;

import dcmobile.welvelix.launcher.R;

/** Accessibility actions on the launcher's items and pages; the home screen of the launcher used before. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AccessibilityAndImportTest.ProvidersPackageManager.class)
public class AccessibilityAndImportTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The platform lists the providers of installed packages; Robolectric lists none. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class ProvidersPackageManager extends ShadowApplicationPackageManager {
        public static final List<ProviderInfo> providers = new ArrayList<>();

        @Override
        protected List<ProviderInfo> queryContentProviders(String processName, int uid, int flags) {
            return new ArrayList<>(providers);
        }
    }

    /** The favorites of a Launcher3-based home app: two apps on page 3 and a widget. */
    public static class OldLauncherProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String[] columns = {"_id", "title", "intent", "container", "screen", "cellX", "cellY", "itemType"};
            MatrixCursor all = new MatrixCursor(columns);
            all.addRow(new Object[]{1, "Mail", new Intent(Intent.ACTION_MAIN).setClassName("com.example.mail", "com.example.mail.MainActivity").toUri(0), -100, 3, 2, 1, 0});
            all.addRow(new Object[]{2, "Clock", null, -100, 3, 0, 0, 4});
            all.addRow(new Object[]{3, "Web", new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com")).toUri(0), -100, 3, 0, 2, 1});
            if (projection != null) {
                MatrixCursor screens = new MatrixCursor(projection);
                while (all.moveToNext()) {
                    screens.addRow(new Object[]{all.getLong(4)});
                }
                return screens;
            }
            return all;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        shadowOf(app).checkActivities(true);
        AppConfig.setImportShortcutChecked(app, false);
        TestApps.install(app, "com.example.alpha", "Alpha");
    }

    private Launcher startLauncher() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        View decor = launcher.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        return launcher;
    }

    private static boolean hasAction(View view, int id) {
        AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain();
        view.onInitializeAccessibilityNodeInfo(info);
        for (AccessibilityNodeInfo.AccessibilityAction action : info.getActionList()) {
            if (action.getId() == id) {
                return true;
            }
        }
        return false;
    }

    /** Another home app with the given flags, whose settings provider is an OldLauncherProvider. */
    public static ProviderInfo installOldLauncher(Context app, int flags) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = "com.example.oldlauncher";
        appInfo.flags = flags;
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.example.oldlauncher.settings";
        provider.packageName = appInfo.packageName;
        provider.name = OldLauncherProvider.class.getName();
        provider.applicationInfo = appInfo;
        PackageInfo old = new PackageInfo();
        old.packageName = appInfo.packageName;
        old.applicationInfo = appInfo;
        old.providers = new ProviderInfo[]{provider};
        shadowOf(app.getPackageManager()).installPackage(old);
        ComponentName home = new ComponentName(appInfo.packageName, appInfo.packageName + ".Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ProvidersPackageManager.providers.add(provider);
        Robolectric.buildContentProvider(OldLauncherProvider.class).create(provider);
        return provider;
    }

    @Test
    public void anAppIsAddedAndAHomeScreenItemMovedWithAccessibility() {
        Launcher launcher = startLauncher();
        View alpha = ((android.view.ViewGroup) ((androidx.recyclerview.widget.RecyclerView) launcher.findViewById(R.id.apps))
                .getChildAt(1).findViewById(R.id.u8)).getChildAt(0);
        assertTrue(hasAction(alpha, R.id.i));
        assertTrue(alpha.performAccessibilityAction(R.id.i, null));
        shadowOf(Looper.getMainLooper()).idle();

        CellLayout page = launcher.workspace.getPage(0);
        View shortcut = page.getChildAt(0, 0);
        assertEquals("Alpha", ((TextView) shortcut).getText().toString());
        assertTrue(hasAction(shortcut, R.id.move));
        assertTrue(shortcut.performAccessibilityAction(R.id.move, null));
        // Every cell can take the item; dropping it on cell 5 (column 1, row 1) moves it there.
        AccessibilityNodeProviderCompat cells = page.getAccessibilityHelper().getAccessibilityNodeProvider(page);
        AccessibilityNodeInfoCompat node = cells.createAccessibilityNodeInfo(5);
        assertEquals(app.getString(R.string.move_to_empty_cell, 2, 2), node.getContentDescription().toString());
        assertTrue(cells.performAction(5, AccessibilityNodeInfoCompat.ACTION_CLICK, null));
        shadowOf(Looper.getMainLooper()).idle();
        WorkspaceItemInfo moved = new ModelWriter(app).loadWorkspaceItems().get(0);
        assertEquals(1, moved.cellX);
        assertEquals(1, moved.cellY);
        assertEquals("Alpha", ((TextView) launcher.workspace.getPage(0).getChildAt(1, 1)).getText().toString());
        // The page has its own actions again.
        assertTrue(hasAction(page, R.id.a4));
    }

    /** TalkBack's move of the item in cell "from" of page 1 onto cell "to". */
    private static void moveOnto(Launcher launcher, int from, int to) {
        CellLayout page = launcher.workspace.getPage(0);
        assertTrue(page.getChildAt(from % 4, from / 4).performAccessibilityAction(R.id.move, null));
        assertTrue(page.getAccessibilityHelper().getAccessibilityNodeProvider(page)
                .performAction(to, AccessibilityNodeInfoCompat.ACTION_CLICK, null));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anAppMovedOntoAnotherMakesAFolderThatListsAndStartsItsApps() {
        for (String name : new String[]{"Alpha", "Beta", "Gamma"}) {
            InstallShortcutReceiver.install(TestApps.install(app, "com.example." + name.toLowerCase(), name), app);
        }
        moveOnto(startLauncher(), 1, 0);

        // One folder cell holding both, after a reload too.
        Launcher launcher = startLauncher();
        CellLayout page = launcher.workspace.getPage(0);
        assertEquals(2, page.getChildCount());
        TextView folder = (TextView) page.getChildAt(0, 0);
        assertEquals(app.getString(R.string.au, "Alpha"), folder.getText().toString());
        assertEquals(1, new ModelWriter(app).loadWorkspaceItems().size());
        folder.performClick();
        DeepShortcutView menu = (DeepShortcutView) launcher.dragLayer.getChildAt(launcher.dragLayer.getChildCount() - 1);
        assertEquals(2, menu.getChildCount());
        assertEquals("Alpha", ((TextView) menu.getChildAt(0)).getText().toString());
        menu.getChildAt(1).performClick();
        assertEquals("com.example.beta.MainActivity",
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        // A third app dropped on the folder joins it.
        moveOnto(launcher, 2, 0);
        assertEquals(1, page.getChildCount());
        FolderInfo info = (FolderInfo) page.getChildAt(0, 0).getTag();
        assertEquals("Gamma", info.contents.get(2).title.toString());
    }

    @Test
    public void aPageMovesLaterWithItsAccessibilityAction() {
        InstallShortcutReceiver.install(TestApps.install(app, "com.example.beta", "Beta"), app);
        Launcher launcher = startLauncher();
        Workspace workspace = launcher.workspace;
        View first = workspace.getChildAt(0);
        assertTrue(hasAction(first, R.id.a4));
        assertTrue(first.performAccessibilityAction(R.id.a4, null));
        assertEquals(1, workspace.indexOfChild(first));
        assertTrue(hasAction(workspace.getChildAt(2), R.id.a3));
        // Its app is on the second page after a reload too.
        shadowOf(Looper.getMainLooper()).idle();
        Launcher reloaded = Robolectric.buildActivity(Launcher.class).setup().get();
        assertEquals("Beta", ((TextView) reloaded.workspace.getPage(1).getChildAt(0, 0)).getText().toString());
    }

    @Test
    public void aNewHomeScreenTakesTheOldLaunchersItems() {
        installOldLauncher(app, ApplicationInfo.FLAG_SYSTEM);
        TestApps.install(app, "com.example.mail", "Mail");

        Launcher launcher = startLauncher();
        // The app and the shortcut of the old page 3 are on the first page, at their cells.
        List<WorkspaceItemInfo> items = new ModelWriter(app).loadWorkspaceItems();
        assertEquals(2, items.size());
        TextView mail = (TextView) launcher.workspace.getPage(0).getChildAt(2, 1);
        assertNotNull(mail);
        assertEquals("Mail", mail.getText().toString());
        assertNotNull(((BitmapDrawable) mail.getCompoundDrawables()[1]).getBitmap());
        assertEquals("Web", ((TextView) launcher.workspace.getPage(0).getChildAt(0, 2)).getText().toString());

        // It is imported once: the home screen is no longer new.
        Robolectric.buildActivity(Launcher.class).setup();
        assertEquals(2, new ModelWriter(app).loadWorkspaceItems().size());
    }
}
