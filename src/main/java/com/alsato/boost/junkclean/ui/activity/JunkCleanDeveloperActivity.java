/*
 * Developer screen listing three debug rows: a toggle that stores whether scan results show junk
 * paths on long press, and two text rows that hand work to the presenter. Row ids 1, 2 and 3 tie
 * each row to its branch in the shared click and toggle listeners, so changing an id means
 * changing both places. The presenter reports back through the View2 methods, which show toasts
 * and open or close a progress dialog under a shared fragment tag.
 */
package com.alsato.boost.junkclean.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.alsato.boost.junkclean.JunkCleanPrefs;
import com.alsato.boost.junkclean.ui.contract.JunkCleanDeveloperContract;
import com.alsato.boost.junkclean.ui.presenter.JunkCleanDeveloperPresenter;
import com.alsato.boost.res.R;
import com.welvelix.common.ui.dialog.ProgressDialogFragment;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.ui.thinklist.ThinkListTextItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

@RequiresPresenter(JunkCleanDeveloperPresenter.class)
public class JunkCleanDeveloperActivity
        extends BaseCleanLibActivity<JunkCleanDeveloperContract.Presenter>
        implements JunkCleanDeveloperContract.View2 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_junk_clean_developer);

        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, "Junk Clean")
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }).apply();

        List<ThinkListItem> thinkListItems = new ArrayList<>();

        // The toggle starts from the stored preference, so the row reflects the value that
        // ScanJunkActivity reads when a result item is long pressed.
        ToggleItem showCacheTestFilesToggleItem = new ToggleItem(this, 1,
                "Show Junk Paths", JunkCleanPrefs.isShowJunkPathsEnabled(this));
        showCacheTestFilesToggleItem.setToggleButtonClickListener(toggleListener);
        thinkListItems.add(showCacheTestFilesToggleItem);

        ThinkListTextItem startTestTextItem = new ThinkListTextItem(this, 2, "Create Junks");
        startTestTextItem.setThinkItemClickListener(itemClickListener);
        thinkListItems.add(startTestTextItem);

        ThinkListTextItem cleanEmptyFoldersTextItem = new ThinkListTextItem(this, 3, "Clean Empty Folders");
        cleanEmptyFoldersTextItem.setThinkItemClickListener(itemClickListener);
        thinkListItems.add(cleanEmptyFoldersTextItem);

        ThinkList thinkList = findViewById(R.id.tl_main);
        ThinkListAdapter thinkListAdapter = new ThinkListAdapter(thinkListItems);
        thinkList.setAdapter(thinkListAdapter);
    }

    private final ThinkListItem.OnThinkItemClickListener itemClickListener = new ThinkListItem.OnThinkItemClickListener() {
        @Override
        public void onThinkItemClick(int itemId) {
            // Ids with no case here, such as the toggle row's 1, fall through without effect.
            switch (itemId) {
                case 2: {
                    presenterHolder.getPresenter().createTestFiles();
                    break;
                }
                case 3: {
                    presenterHolder.getPresenter().startTestTask();
                    break;
                }
            }
        }
    };

    private final ToggleItem.ToggleButtonClickListener toggleListener = new ToggleItem.ToggleButtonClickListener() {

        @Override
        public boolean onBeforeToggle(int itemId, boolean checked) {
            // Returning true lets every toggle change go through without a veto.
            return true;
        }

        @Override
        public void onToggleChanged(int itemId, boolean isOn) {
            // Only row 1 is backed by a preference. ScanJunkActivity reads the stored value to
            // decide whether a long press opens the paths dialog.
            if (itemId == 1) {
                JunkCleanPrefs.setShowJunkPathsEnabled(JunkCleanDeveloperActivity.this, isOn);
            }
        }
    };

    @Override
    public void showTestFinished() {
        Toast.makeText(this, "Create junks complete.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showTestFileCount(int count) {
        // Closes the dialog opened by showTestFilePath, so this tag must match the one used there.
        dismissDialogFragment("cleaning_empty_folders_progress_dialog");
        Toast.makeText(this, count + " empty folders cleaned!", Toast.LENGTH_LONG).show();
    }

    @Override
    public void showTestFilePath(String formatted) {
        // The progress dialog is registered under this tag so that showTestFileCount can dismiss
        // it later. The formatted string is passed to the fragment builder.
        new ProgressDialogFragment.Builder(this)
                .setMessageText("Cleaning...")
                .buildFragment(formatted)
                .show(getSupportFragmentManager(), "cleaning_empty_folders_progress_dialog");
    }

    @Override
    public Context getContext() {
        // The activity itself serves as the context the presenter contract asks for.
        return this;
    }
}
