package com.alsato.boost.junkclean.ui.activity;

import static com.alsato.boost.BoostTests.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.common.CommonSettings;
import com.alsato.boost.common.taskresult.TaskResultActivity;
import com.alsato.boost.main.FeatureJumpHelper;
import com.alsato.boost.res.R;
import com.welvelix.common.runtimepermissionguide.ui.RuntimePermissionRequestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class JunkCleanScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the main looper's clock on (animations, delays) until the condition holds. */
    public static void runUntil(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("Timed out", i < 600);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void junkJumpAsksForStorageScansListsAndCleansTheSelected() throws Exception {
        shadowOf(app).checkActivities(true);
        File root = Environment.getExternalStorageDirectory();
        File ads = writeFile(root, "baidu/mobads/ad.dat", 3000);
        File leftovers = writeFile(root, "WhatsApp/Media/old.jpg", 2000);

        // The junk-clean reminder's and toolbar's jump.
        assertTrue(FeatureJumpHelper.handleJumpIntent(app, new Intent("action_jump_feature_page_junk_clean")));
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(ScanJunkActivity.class.getName(), start.getComponent().getClassName());
        ScanJunkActivity scan = Robolectric.buildActivity(ScanJunkActivity.class, start).setup().get();

        // Storage is asked for; the user grants it.
        Intent ask = shadowOf(scan).getNextStartedActivity();
        assertEquals(RuntimePermissionRequestActivity.class.getName(), ask.getComponent().getClassName());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(RuntimePermissionRequestActivity.class, ask).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, scan.findViewById(R.id.rl_preparing).getVisibility());

        // The categories with their sizes, then the list with every found item checked.
        RecyclerView list = scan.findViewById(R.id.rv_junk);
        runUntil(() -> list.getVisibility() == View.VISIBLE);
        layOut(scan);
        // One row a category, in category order: cache, ad, APK, memory, leftover files, more.
        assertEquals(6, list.getChildCount());
        assertEquals("Ad junk", text(list.getChildAt(1), R.id.tv_title));
        assertEquals("2.9 KB", text(list.getChildAt(1), R.id.tv_size));
        assertEquals("2.0 KB", text(list.getChildAt(4), R.id.tv_size));
        Button clean = scan.findViewById(R.id.btn_clean);
        assertEquals("Clean 4.9 KB", clean.getText().toString());
        assertEquals("4.9", text(scan.getWindow().getDecorView(), R.id.tv_size));
        list.getChildAt(4).findViewById(R.id.cb_select).performClick();
        assertEquals("Clean 2.9 KB", clean.getText().toString());

        clean.performClick();
        assertTrue(scan.isFinishing());
        Intent cleanIntent = shadowOf(scan).getNextStartedActivity();
        CleanJunkActivity cleaning = Robolectric.buildActivity(CleanJunkActivity.class, cleanIntent).setup().get();
        Intent[] result = new Intent[1];
        runUntil(() -> (result[0] = shadowOf(cleaning).getNextStartedActivity()) != null);
        assertEquals(TaskResultActivity.class.getName(), result[0].getComponent().getClassName());
        assertFalse(ads.exists());
        assertTrue(leftovers.exists());
        assertEquals(3000, CommonSettings.getSavedSpaceSum(app));
        assertEquals("2.9 KB of junk cleaned", text(cleaning.getWindow().getDecorView(), R.id.tv_title));
    }
}
