package com.alsato.boost.junkclean;

import static com.alsato.boost.BoostTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;

import com.alsato.boost.junkclean.ui.activity.JunkCleanDeveloperActivity;

import dcmobile.welvelix.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class JunkCleanDeveloperActivityTest {

    @Test
    public void developerRowsSwitchPathsCreateJunksAndCleanEmptyFolders() {
        // Started with a plain intent, as the clean-lib developer screen does.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JunkCleanDeveloperActivity.class);
        ActivityController<JunkCleanDeveloperActivity> controller =
                Robolectric.buildActivity(JunkCleanDeveloperActivity.class, intent).setup();
        JunkCleanDeveloperActivity activity = controller.get();
        ViewGroup list = activity.findViewById(R.id.tl_main);
        assertEquals(3, list.getChildCount());

        assertFalse(JunkCleanPrefs.isShowJunkPathsEnabled(activity));
        list.getChildAt(0).performClick();
        assertTrue(JunkCleanPrefs.isShowJunkPathsEnabled(activity));

        // "Create Junks": a folder with a 10 MB test.log for each rule of types 2, 1 and 3.
        list.getChildAt(1).performClick();
        waitFor(() -> "Create junks complete.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        File root = Environment.getExternalStorageDirectory();
        File adJunk = new File(root, "com.baidu.mobads/test.log");
        assertEquals(10 * 1024 * 1024, adJunk.length());
        assertTrue(new File(root, "com.android.chrome/test.log").exists());
        assertTrue(new File(root, "com.whatsapp/test.log").exists());

        // "Clean Empty Folders" removes empty folders at any depth, and only those.
        File empty = new File(root, "Old/Empty/Deeper");
        assertTrue(empty.mkdirs());
        list.getChildAt(2).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("empty folders cleaned!"));
        assertFalse(new File(root, "Old").exists());
        assertTrue(adJunk.exists());
        controller.pause().stop().destroy();
    }
}
