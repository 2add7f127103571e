package com.welvelix.common.ui.thinklist;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;

import dcmobile.welvelix.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThinkListTest {

    @Test
    public void rowsReportClicksAndTogglesToTheirListeners() {
        Context activity = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        final List<String> heard = new ArrayList<>();
        ThinkListTextItem text = new ThinkListTextItem(activity, 1, "Version");
        text.setValue("1.0");
        text.setThinkItemClickListener(id -> heard.add("click " + id));
        ToggleItem toggle = new ToggleItem(activity, 2, "Boost", false);
        final boolean[] allow = {false};
        toggle.setToggleButtonClickListener(new ToggleItem.ToggleButtonClickListener() {
            @Override
            public boolean onBeforeToggle(int id, boolean isOn) {
                heard.add("before " + id + " " + isOn);
                return allow[0];
            }

            @Override
            public void onToggleChanged(int id, boolean isOn) {
                heard.add("changed " + id + " " + isOn);
            }
        });
        ThinkListAdapter adapter = new ThinkListAdapter();
        adapter.addItem(text);
        adapter.addItem(toggle);
        ThinkList list = new ThinkList(activity, null);
        list.setAdapter(adapter);
        assertEquals(2, list.getChildCount());

        text.performClick();
        toggle.performClick();
        allow[0] = true;
        toggle.performClick();
        toggle.performClick();
        assertEquals(List.of("click 1", "before 2 false", "before 2 false", "changed 2 true",
                "before 2 true", "changed 2 false"), heard);
    }
}
