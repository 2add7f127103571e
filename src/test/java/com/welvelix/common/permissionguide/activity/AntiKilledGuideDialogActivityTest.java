package com.welvelix.common.permissionguide.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import dcmobile.welvelix.launcher.R;

@RunWith(RobolectricTestRunner.class)
public class AntiKilledGuideDialogActivityTest {

    private static final List<Class<? extends FragmentActivity>> HOSTS = Arrays.asList(
            HuaweiAntiKilledGuideDialogActivity.class, MeizuAntiKilledGuideDialogActivity.class,
            MiuiAntiKilledGuideDialogActivity.class, MiuiOldAndHuaweiNewAntiKilledGuideDialogActivity.class,
            OnePlusAntiKilledGuideDialogActivity.class, OppoAntiKilledGuideDialogActivity.class);

    @Test
    public void eachVendorShowsItsTwoStepsOverTheAppsCardUntilGotIt() {
        for (Class<? extends FragmentActivity> hostClass : HOSTS) {
            FragmentActivity host = Robolectric.buildActivity(hostClass).setup().get();
            ShownDialog shown = new ShownDialog(host, "HowToDoDialogFragment");

            assertEquals(hostClass.getSimpleName(), "Keep the app running", shown.title());
            assertTrue(hostClass.getSimpleName(), shown.message().matches("(?s)1\\. .+\\n2\\. .+"));
            assertNotNull(((ImageView) shown.dialog.findViewById(R.id.iv_app)).getDrawable());
            assertNotNull(((ImageView) shown.dialog.findViewById(R.id.iv_background_panel)).getColorFilter());
            assertFalse(shadowOf(shown.dialog).isCancelable());

            shown.clickPositive();
            assertTrue(hostClass.getSimpleName(), host.isFinishing());
        }
    }

    @Test
    public void theOldMiuiCardSlidesEveryFewSecondsOnlyWhileTheDialogIsShown() {
        ActivityController<MiuiOldAndHuaweiNewAntiKilledGuideDialogActivity> host =
                Robolectric.buildActivity(MiuiOldAndHuaweiNewAntiKilledGuideDialogActivity.class).setup();
        ShownDialog shown = new ShownDialog(host.get(), "HowToDoDialogFragment");
        View card = shown.dialog.findViewById(R.id.v_app_screen);
        assertNotNull(((ImageView) shown.dialog.findViewById(R.id.iv_app_icon)).getDrawable());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(card.getAnimation());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotNull(card.getAnimation());

        host.pause().stop();
        assertNull(card.getAnimation());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(card.getAnimation());
    }
}
