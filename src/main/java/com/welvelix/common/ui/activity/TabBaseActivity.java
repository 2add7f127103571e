/*
 * Base activity that requests no title bar and fixes phones to portrait. It records the last theme
 * id passed to setTheme. When a subclass has set tabManager, onStart hides every tab's badge and
 * marks the fragment of the current tab as selected. onSaveInstanceState stores that tab's tag and
 * position. With a null tabManager, all the tab handling is skipped.
 */
package com.welvelix.common.ui.activity;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import android.view.View;
import android.view.Window;

import com.welvelix.common.activity.DialogActivity;
import com.welvelix.common.ui.R;
import com.welvelix.common.ui.activity.tab.TabActivityDelegate;
import com.welvelix.common.ui.activity.tab.TabFragment;
import com.welvelix.common.ui.view.TabCustomView;

public abstract class TabBaseActivity extends DialogActivity {

    /**
     * Public and null by default; left null, the activity has no tab handling.
     */
    public TabActivityDelegate tabManager;

    /**
     * Keeps the resource id given to the latest setTheme call; 0 if setTheme has not been called.
     */
    protected int theme;
    private ActivityHelper helper = new ActivityHelper();

    @TargetApi(19)
    @Override
    public void setTheme(int resid) {
        this.theme = resid;
        super.setTheme(resid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, hence before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Enforce suggested rotation policy
        if (getResources().getBoolean(R.bool.is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (tabManager != null) {
            TabActivityDelegate delegate = tabManager;
            int tabCount = delegate.tabLayout.getTabCount();
            // Hide the badge of every tab that has a fragment and a custom view
            for (int i = 0; i < tabCount; i++) {
                // Fragments are looked up by tab position i. A tab with no fragment, or no custom
                // view, keeps its badge.
                TabFragment fragment = delegate.pagerAdapter.fragments.get(i);
                TabLayout.Tab tab = delegate.tabLayout.getTabAt(i);
                if (tab != null) {
                    TabCustomView customView = (TabCustomView) tab.getCustomView();
                    if (fragment != null && customView != null) {
                        TabFragment.isSelectable();
                        customView.badgeView.setVisibility(View.GONE);
                    }
                }
            }

            // Mark the fragment of the current tab as selected
            TabActivityDelegate.TabPagerAdapter adapter = delegate.pagerAdapter;
            String currentTabTag = delegate.tag;
            TabFragment currentFragment = null;
            // Walks every stored entry by keyAt, so it finds the fragment wherever it is stored;
            // the first fragment whose tag equals the current tag wins. A null current tag selects
            // nothing.
            if (currentTabTag != null && adapter.fragments != null) {
                int size = adapter.fragments.size();
                for (int i = 0; i < size; i++) {
                    TabFragment candidate = adapter.fragments.get(adapter.fragments.keyAt(i));
                    if (currentTabTag.equals(candidate.tag)) {
                        currentFragment = candidate;
                        break;
                    }
                }
            }
            if (currentFragment != null) {
                currentFragment.selected = true;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (tabManager != null) {
            // Saved only when tabs are managed; the tag and position go in before super writes its
            // own state.
            outState.putString("current_tab_tag", tabManager.tag);
            outState.putInt("current_tab_position", tabManager.position);
        }
        super.onSaveInstanceState(outState);
    }
}
