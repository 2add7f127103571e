package com.android.launcher3.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;

import com.android.launcher3.AccessibilityAndImportTest;
import com.android.launcher3.ModelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        ProviderInfo provider = AccessibilityAndImportTest.installOldLauncher(app, 0);

        // A home app the user installed is not trusted with the new home screen.
        assertFalse(MigrationHelper.importLegacyData(app));
        // A system one whose settings need a permission this app lacks is passed by.
        provider.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        provider.readPermission = "com.example.oldlauncher.permission.READ_SETTINGS";
        assertFalse(MigrationHelper.importLegacyData(app));
        assertTrue(new ModelWriter(app).loadWorkspaceItems().isEmpty());

        shadowOf(app).grantPermissions(provider.readPermission);
        assertTrue(MigrationHelper.importLegacyData(app));
        assertEquals(2, new ModelWriter(app).loadWorkspaceItems().size());
    }
}
