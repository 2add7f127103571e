/*
 * Fragment used as a tab page. It reads its tag and position from arguments set by the tab pager
 * adapter, so it must be created with those arguments. Once the activity exists, it requires a
 * TabBaseActivity host whose tabManager is not null, then marks itself selected when its tag
 * matches that delegate's tag.
 */
package com.welvelix.common.ui.activity.tab;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welvelix.common.ui.activity.TabBaseActivity;

/**
 * Tab Fragment，保证宿主为Think Tab Activity并获得相关引用。
 *
 */
public final class TabFragment extends Fragment {
    private TabBaseActivity host;

    public String tag;
    private int position;
    public boolean selected = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        tag = args.getString("FragmentTag");
        position = args.getInt("FragmentPosition");


    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (!(activity instanceof TabBaseActivity)) {
            throw new IllegalStateException("The hosting activity must be ThinkTabActivity!");
        }
        host = (TabBaseActivity) activity;
        TabActivityDelegate thinkTab = host.tabManager;
        if (thinkTab == null) {
            throw new IllegalStateException("Call getTabActivityDelegate() only when " +
                    "getTabDescriptor returns valid value!");
        }

        // A null tag never counts as selected, even when the delegate's tag is null too.
        if (tag != null && tag.equals(thinkTab.tag)) {
            selected = true;
        }

    }

    public static boolean isSelectable() {
        return false;
    }
}
