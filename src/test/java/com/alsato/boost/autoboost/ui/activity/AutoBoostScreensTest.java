package com.alsato.boost.autoboost.ui.activity;

import static com.alsato.boost.BoostTests.installApp;
import static com.alsato.boost.BoostTests.waitFor;
import static com.alsato.boost.junkclean.ui.activity.JunkCleanScreensTest.runUntil;
import static com.alsato.boost.junkclean.ui.activity.JunkCleanScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.alsato.boost.autoboost.business.AutoBoostSettings;
import com.alsato.boost.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoBoostScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void unlockSuggestsABoostThatRunsAfterItsCountdown() {
        AutoBoostSettings.setAutoBoostEnabled(app, true);
        installApp(app, "com.example.game", "Game");
        installApp(app, "com.example.chat", "Chat");
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(
                new ActivityManager.RunningAppProcessInfo("com.example.game", 4321, new String[]{"com.example.game"}),
                new ActivityManager.RunningAppProcessInfo("com.example.chat", 4322, new String[]{"com.example.chat"})));

        // The unlock: the running apps are scanned and the suggestion opens.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(SuggestBoostActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(AutoBoostSettings.getLastOpenAutoBoostTime(app) > 0);
        SuggestBoostActivity suggest = Robolectric.buildActivity(SuggestBoostActivity.class, started[0]).setup().get();
        assertEquals("2 apps are slowing down your phone", text(suggest.getWindow().getDecorView(), R.id.tv_desc_ask_optimize));
        Button boost = suggest.findViewById(R.id.btn_boost);
        runUntil(() -> "Boost (3)".equals(boost.getText().toString()));

        // At the end of the countdown the boost screen closes the apps and says how many.
        runUntil(suggest::isFinishing);
        AutoBoostActivity boosting = Robolectric.buildActivity(AutoBoostActivity.class,
                shadowOf(suggest).getNextStartedActivity()).setup().get();
        runUntil(() -> boosting.findViewById(R.id.tv_result).getVisibility() == View.VISIBLE);
        assertEquals("2 apps", text(boosting.getWindow().getDecorView(), R.id.tv_result));
        assertTrue(List.of("com.example.game", "com.example.chat")
                .contains(shadowOf(app.getSystemService(ActivityManager.class)).getBackgroundPackage()));
        // Its close button counts down and closes it.
        runUntil(boosting::isFinishing);

        // Boosted a moment ago: the next unlock suggests nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
