/*
 * Developer settings screen with one toggle that reads and writes the "hide floating window"
 * preference. HibernateAppActivity checks that preference to skip its overlay while still
 * recording access times. The toggle starts from the stored value, and each change is saved at
 * once through the listener.
 */
package com.alsato.boost.batterysaver.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.alsato.boost.batterysaver.core.HideFloatingWindowPrefs;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.alsato.boost.res.R;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class HibernateDeveloperActivity extends BaseCleanLibActivity {

    /**
     * The id the toggle listener compares against, so only this item writes the preference.
     */
    private final static int ITEM_ID_HIDE_FLOAT_WINDOW = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hibernate_developer);

        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.title_battery_saver)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).apply();

        List<ThinkListItem> developerList = new ArrayList<>();
        // The toggle's initial state is the stored preference, so the screen reflects the current
        // setting when opened.
        ToggleItem hideWindowItem = new ToggleItem(this, ITEM_ID_HIDE_FLOAT_WINDOW, "Hide Floating Window", HideFloatingWindowPrefs.isHideFloatingWindowEnabled(this));
        hideWindowItem.setToggleButtonClickListener(toggleListener);
        developerList.add(hideWindowItem);

        ThinkList developerThinkList = findViewById(R.id.tl_main);
        developerThinkList.setAdapter(new ThinkListAdapter(developerList));
    }

    private final ToggleItem.ToggleButtonClickListener toggleListener = new ToggleItem.ToggleButtonClickListener() {
        @Override
        public boolean onBeforeToggle(int itemId, boolean isOn) {
            // Returning true lets every toggle go through with no confirmation.
            return true;
        }

        @Override
        public void onToggleChanged(int itemId, boolean isOn) {
            // Stores the new state at once; the next overlay check in HibernateAppActivity reads
            // it.
            if (itemId == ITEM_ID_HIDE_FLOAT_WINDOW) {
                HideFloatingWindowPrefs.setHideFloatingWindowEnabled(HibernateDeveloperActivity.this, isOn);
            }
        }
    };
}
