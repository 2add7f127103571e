package com.welvelix.common.permissionguide.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import dcmobile.welvelix.launcher.R;
import guide.AnimGuideView;

@RunWith(RobolectricTestRunner.class)
public class CommonGuideBottomDialogViewTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aGuideViewShowsAboveTheMessageWithTheAppsIconAndTheButtonRuns() {
        CommonGuideBottomDialogView sheet = new CommonGuideBottomDialogView(context, null);
        AnimGuideView guide = new AnimGuideView(context);
        AtomicInteger clicks = new AtomicInteger();

        sheet.showGuideContent(guide, "Find <b>Launcher</b>");
        sheet.setOnPrimaryButtonClicked(clicks::incrementAndGet);
        sheet.primaryButton.performClick();

        assertSame(guide, sheet.container.getChildAt(0));
        assertEquals(View.VISIBLE, sheet.container.getVisibility());
        ImageView appIcon = guide.findViewById(R.id.iv_app_icon);
        assertEquals(View.VISIBLE, appIcon.getVisibility());
        assertNotNull(appIcon.getDrawable());
        assertEquals("Find Launcher", sheet.messageView.getText().toString());
        assertEquals("Got it", sheet.primaryButton.getText().toString());
        assertEquals(1, clicks.get());
    }

    @Test
    public void withoutAGuideViewOnlyTheMessageShows() {
        CommonGuideBottomDialogView sheet = new CommonGuideBottomDialogView(context, null);
        sheet.showGuideContent(new View(context), "first");
        sheet.showGuideContent(null, "second");
        assertEquals(0, sheet.container.getChildCount());
        assertEquals(View.GONE, sheet.container.getVisibility());
    }
}
