package com.android.launcher3.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;

import com.android.launcher3.AccessibilityAndImportTest;
import com.android.launcher3.ModelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Which home app's screen the new home screen may take (the import itself: AccessibilityAndImportTest). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccessibilityAndImportTest.ProvidersPackageManager.class)
public class MigrationHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void onlyASystemHomeAppWhoseSettingsThisAppMayReadIsImportedFrom() throws Exception {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = "com.example.oldlauncher";
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.example.oldlauncher.settings";
        provider.packageName = appInfo.packageName;
        provider.name = AccessibilityAndImportTest.OldLauncherProvider.class.getName();
        provider.applicationInfo = appInfo;
        PackageInfo old = new PackageInfo();
        old.packageName = appInfo.packageName;
        old.applicationInfo = appInfo;
        old.providers = new ProviderInfo[]{provider};
        shadowOf(app.getPackageManager()).installPackage(old);
        ComponentName home = new ComponentName(appInfo.packageName, appInfo.packageName + ".Home");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
        AccessibilityAndImportTest.ProvidersPackageManager.providers.add(provider);
        Robolectric.buildContentProvider(AccessibilityAndImportTest.OldLauncherProvider.class).create(provider);

        // A home app the user installed is not trusted with the new home screen.
        assertFalse(MigrationHelper.importLegacyData(app));
        // A system one whose settings need a permission this app lacks is passed by.
        appInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        provider.readPermission = "com.example.oldlauncher.permission.READ_SETTINGS";
        assertFalse(MigrationHelper.importLegacyData(app));
        assertTrue(new ModelWriter(app).loadWorkspaceItems().isEmpty());

        shadowOf(app).grantPermissions(provider.readPermission);
        assertTrue(MigrationHelper.importLegacyData(app));
        assertEquals(2, new ModelWriter(app).loadWorkspaceItems().size());
    }
}
