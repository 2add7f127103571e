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
import android.widget.GridView;
import android.widget.TextView;

import com.welvelix.common.AppHolder;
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

        Intent start = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, Launcher.class.getName());
        Activity launcher = Robolectric.buildActivity(Launcher.class, start).setup().get();
        GridView apps = launcher.findViewById(R.id.apps);
        View decor = launcher.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        assertTrue(apps.getChildCount() > 0);
        TextView first = (TextView) apps.getChildAt(0);
        assertEquals(app.getString(R.string.app_name), first.getText().toString());

        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screens/launcher.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }

        apps.performItemClick(first, 0, 0);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), started.getComponent().getClassName());
    }
}
