/*
 * Holds the state of a tabbed screen: the tag and position of the current tab, the TabLayout and a
 * pager adapter. The adapter builds each page from a TabEntry by instantiating the entry's
 * fragment class with arguments under "FragmentTag" and "FragmentPosition", which TabFragment
 * reads back in onCreate. It also tracks live TabFragment pages by position in a sparse array,
 * adding them when the pager instantiates them and dropping them when it destroys them.
 */
package com.welvelix.common.ui.activity.tab;

import android.content.Context;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.welvelix.common.ThLogger;

import java.util.List;

public final class TabActivityDelegate {
    private final static ThLogger LOG = ThLogger.getLogger(ThLogger.decodeString("330E0D253C131F11061B1D1B021A02080E103A"));

    /**
     * Tag of the selected tab; TabFragment compares its own tag with this to set its selected
     * flag.
     */
    public String tag;
    public int position;

    public TabLayout tabLayout;

    // Pager ---------------------------------------------------------------------------------------
    public TabPagerAdapter pagerAdapter;


    // Tab Pager Adapter ---------------------------------------------------------------------------
    public static final class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Live TabFragment pages keyed by pager position, so it only holds pages the pager
         * currently keeps.
         */
        public SparseArray<TabFragment> fragments;
        private Context context;
        List<TabEntry> entries;

        @Override
        public final int getCount() {
            return entries.size();
        }

        @Override
        public final Fragment getItem(int index) {
            TabEntry entry = entries.get(index);

            // 构造参数
            Bundle args = new Bundle();
            // The index must lie within entries; tag and index are stored under the same two keys
            // that TabFragment.onCreate reads.
            args.putString("FragmentTag", entry.tag);
            args.putInt("FragmentPosition", index);

            // 创建Fragment实例
            return Fragment.instantiate(context, entry.fragmentClass.getName(), args);
        }

        @Override
        public final Object instantiateItem(ViewGroup viewGroup, int position) {
            Object object = super.instantiateItem(viewGroup, position);
            // Only TabFragment pages are recorded; other fragment types pass through untracked.
            if (object instanceof TabFragment) {
                TabFragment fragment = (TabFragment) object;
                fragments.put(position, fragment);
            }
            return object;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The entry is dropped whatever the object's type, and removing an absent key leaves
            // the SparseArray unchanged.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            // No page title is supplied for any position.
            return null;
        }

        protected TabPagerAdapter() {
            super(null);
        }


        // Tab Entry
        final class TabEntry {
            String tag;
            Class<?> fragmentClass;
        }
    }

}
