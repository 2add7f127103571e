package com.welvelix.common.ui.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welvelix.common.ui.R;
import com.welvelix.common.ui.view.dialpad.DialPadTheme;
import com.welvelix.common.ui.view.dialpad.DialPadView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolkitTest {

    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void titleBarTakesItsConfiguration() {
        TitleBar titleBar = new TitleBar(activity);
        final int[] backs = {0};
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, "Settings")
                .setBackButtonClickListener(v -> backs[0]++)
                .setButtonItems(new ArrayList<TitleBar.ButtonItem>())
                .setTitleElevation(0f)
                .apply();
        View viewMode = titleBar.findViewById(R.id.mode_view);
        assertEquals("Settings", ((TextView) viewMode.findViewById(R.id.th_tv_title)).getText().toString());
        viewMode.findViewById(R.id.th_btn_title_left_button).performClick();
        assertEquals(1, backs[0]);
    }

    @Test
    public void dialPadReportsTheKeyPressed() {
        DialPadView pad = new DialPadView(activity);
        pad.populate(DialPadTheme.create(activity), DialPadView.DialPadEntry.empty(),
                DialPadView.DialPadEntry.of("OK", null, 100), false);
        final List<Integer> keys = new ArrayList<>();
        pad.setOnDialPadListener(keys::add);
        pad.getChildAt(1).performClick();
        pad.getChildAt(10).performClick();
        pad.getChildAt(11).performClick();
        assertEquals(List.of(2, 0, 100), keys);
        assertTrue(pad.getChildCount() == 12);
    }

    @Test
    public void aspectRatioFollowsTheFixedSide() {
        int exactly300 = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        int atMost900 = View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.AT_MOST);
        assertArrayEquals(new int[]{exactly300, View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY)},
                AspectRatioHelper.calculateSize(exactly300, atMost900, 2, 1));
        assertArrayEquals(new int[]{View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), exactly300},
                AspectRatioHelper.calculateSize(atMost900, exactly300, 2, 1));
        assertArrayEquals(new int[]{atMost900, atMost900}, AspectRatioHelper.calculateSize(atMost900, atMost900, 2, 1));
    }
}
