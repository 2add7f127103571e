package com.welvelix.common.permissionguide.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CommonGuideDialogActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent launchIntent(int sayWhat) {
        CommonGuideDialogActivity.launch(app, sayWhat);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theGuideForAnIndexNamesTheAppAndClosesWithItsButton() {
        CommonGuideDialogActivity host = Robolectric.buildActivity(CommonGuideDialogActivity.class, launchIntent(1)).setup().get();
        ShownDialog shown = new ShownDialog(host, "CommonGuideDialogFragment");

        assertEquals("How to do it", shown.title());
        assertEquals("Allow Launcher to start automatically so it keeps working in the background.", shown.message());
        shown.clickPositive();
        assertTrue(host.isFinishing());
    }

    @Test
    public void indexFourHasAMessage() {
        CommonGuideDialogActivity host = Robolectric.buildActivity(CommonGuideDialogActivity.class, launchIntent(4)).setup().get();
        assertEquals("Turn on the switch on this page to give Launcher this permission.",
                new ShownDialog(host, "CommonGuideDialogFragment").message());
    }

    @Test
    public void withoutAnIndexTheHostClosesAtOnce() {
        Intent intent = new Intent(app, CommonGuideDialogActivity.class);
        assertTrue(Robolectric.buildActivity(CommonGuideDialogActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void aGuideCoveredRightAfterItShowsIsShownAgainOverThePage() {
        ActivityController<CommonGuideDialogActivity> host = Robolectric.buildActivity(CommonGuideDialogActivity.class, launchIntent(33)).setup();
        new ShownDialog(host.get(), "CommonGuideDialogFragment");

        host.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();

        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonGuideDialogActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(33, again.getIntExtra("SayWhat", -1));
        assertTrue(host.get().isFinishing());
    }

    @Test
    public void aDismissedGuideIsNotShownAgain() {
        ActivityController<CommonGuideDialogActivity> host = Robolectric.buildActivity(CommonGuideDialogActivity.class, launchIntent(33)).setup();
        new ShownDialog(host.get(), "CommonGuideDialogFragment").clickPositive();

        host.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
