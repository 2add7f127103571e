package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.main.ui.activity.EnableFeaturesActivity;
import com.android.launcher3.setting.ui.activity.ImportShortcutActivity;

import com.welvelix.common.AppHolder;
import com.welvelix.common.MapConfigSource;
import com.welvelix.common.ThLogger;
import com.welvelix.common.analytics.AnalyticsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import dcmobile.welvelix.launcher.R;

/**
 * Starts the app as Android does (the Application, then the MAIN/LAUNCHER activity) and writes
 * the first screen to target/screens/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStartTest {

    @Test
    public void startShowsTheHomeScreen() throws Exception {
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        assertEquals(app, AppHolder.application);
        assertEquals(app, AnalyticsManager.getInstance().application);
        assertNotNull(ThLogger.forClass(Launcher.class));

        TestApps.install(app, "com.example.calendar", "Calendar");
        TestApps.install(app, "com.example.camera", "Camera");
        TestApps.install(app, "com.example.maps", "Maps");
        Intent start = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, Launcher.class.getName());
        MapConfigSource.awaitGtm();
        Activity launcher = Robolectric.buildActivity(Launcher.class, start).setup().get();
        // The first start offers to put apps on the home screen, then (the latest, read first) the
        // boost features that the container turns on.
        assertEquals(EnableFeaturesActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ImportShortcutActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        RecyclerView apps = launcher.findViewById(R.id.apps);
        View decor = launcher.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        // A header, then the apps in sections by first letter: C (Calendar, Camera), M (Maps).
        assertEquals(3, apps.getAdapter().getItemCount());
        ViewGroup sectionC = apps.getChildAt(1).findViewById(R.id.u8);
        assertEquals("C", ((TextView) apps.getChildAt(1).findViewById(R.id.qx)).getText().toString());
        TextView first = (TextView) sectionC.getChildAt(0);
        assertEquals("Calendar", first.getText().toString());
        assertEquals("Camera", ((TextView) sectionC.getChildAt(1)).getText().toString());

        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screens/launcher.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }

        first.performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.example.calendar.MainActivity", started.getComponent().getClassName());
    }
}
