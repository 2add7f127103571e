/*
 * A developer settings screen with one toggle that turns debug info for the similar-photo feature
 * on or off. The toggle starts from the stored value in SimilarPhotoPrefs and writes each change
 * back there. The title bar's back button closes the screen.
 */
package com.alsato.boost.similarphoto.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.alsato.boost.resources.R;
import com.alsato.boost.similarphoto.SimilarPhotoPrefs;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class SimilarPhotoDeveloperActivity extends BaseCleanLibActivity {
    /**
     * This id is given to the ToggleItem and checked again in the listener, so only this item
     * writes the debug-info preference.
     */
    private static final int ITEM_ID_DEBUG_INFO = 1;

    private final ToggleItem.ToggleButtonClickListener debugToggleListener = new ToggleItem.ToggleButtonClickListener() {
        @Override
        public final void onToggleChanged(int eid, boolean isOn) {
            // Each toggle change is written to the preference immediately. No save step is needed.
            if (eid == ITEM_ID_DEBUG_INFO) {
                SimilarPhotoPrefs.setDebugInfoShown(SimilarPhotoDeveloperActivity.this, isOn);
            }
        }

        @Override
        public final boolean onBeforeToggle(int eid, boolean isToOn) {
            // Returning true lets every toggle go through without any check.
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_similar_photo_developer);

        initTitle();

        List<ThinkListItem> thinkItems = new ArrayList<>();

        // The item's starting state comes from the stored preference, so reopening the screen
        // shows the last saved choice.
        ToggleItem debugInfoItem =
                new ToggleItem(this, ITEM_ID_DEBUG_INFO,
                "Show Debug Info", SimilarPhotoPrefs.isDebugInfoShown(this));
        debugInfoItem.setToggleButtonClickListener(debugToggleListener);
        thinkItems.add(debugInfoItem);

        ThinkList thinkList = (ThinkList) findViewById(R.id.tl_main);
        thinkList.setAdapter(new ThinkListAdapter(thinkItems));
    }

    private void initTitle() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.title_similar_photos)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .apply();
    }
}
