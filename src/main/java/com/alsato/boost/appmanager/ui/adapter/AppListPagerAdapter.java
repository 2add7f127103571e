/*
 * Supplies three app-list tabs to a ViewPager, each an AppListFragment created with the tab type
 * from tabTypes and titled name, size or date. Fragments are recorded by position in fragments
 * when getItem creates them and dropped in destroyItem, so getFragment and refreshFragments see
 * only those the pager has created and not yet destroyed.
 */
package com.alsato.boost.appmanager.ui.adapter;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.alsato.boost.appmanager.ui.fragment.AppListFragment;
import com.alsato.boost.appmanager.ui.view.AppListHost;
import com.alsato.boost.res.R;

public final class AppListPagerAdapter extends FragmentPagerAdapter {
	
	private Context context;
	/**
	 * Each position's value is the list type handed to its fragment; type 1 is the size tab, the
	 * one that needs usage access.
	 */
	private static final int[] tabTypes = new int[] { 0, 1, 2 };
	public SparseArray<AppListFragment> fragments = new SparseArray<AppListFragment>();

	public AppListPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// Positions beyond the array give a null fragment, which is not recorded.
		if (position < tabTypes.length) {
			fragment = AppListFragment.newInstance(tabTypes[position]);
		}
		if (fragment != null) {
			this.fragments.put(position, (AppListFragment) fragment);
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return tabTypes.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		CharSequence title = null;
		if (position < tabTypes.length) {
			// Titles follow the position, not the type stored at it.
			if (position == 0) {
				title = this.context.getString(R.string.name);
			} else if (position == 1) {
				title = this.context.getString(R.string.size);
			} else {
				title = this.context.getString(R.string.date);
			}
		}
		return title;
	}

	@Override
	public int getItemPosition(Object object) {
		int type = ((AppListFragment) object).listType;
		// Types 0 and 1 keep their pages; any other type, including the date tab's 2, returns
		// POSITION_NONE, so on notifyDataSetChanged the pager removes that page and instantiates
		// its position again.
		if (type == tabTypes[0]) {
			return 0;
		} else if (type == tabTypes[1]) {
			return 1;
		}
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		this.fragments.remove(position);
		super.destroyItem(container, position, object);
	}

	public static int getPermissionRequiredTabPosition() {
		for (int i = 0; i < tabTypes.length; i++) {
			int type = tabTypes[i];
			// With the current array type 1 sits at position 1; 0 is the fallback if no tab has
			// that type.
			if (type == 1) {
				return i;
			}
		}
		return 0;
	}
	
	public AppListFragment getFragment(int position) {
		return this.fragments.get(position);
	}
	
	/**
	 * While the host loads, the loading view shows and the adapter reports loading, which keeps
	 * the empty view hidden. Otherwise both are cleared.
	 */
	public void refreshFragments() {
		int count = this.fragments.size();
		for (int i = 0; i < count; i++) {
			AppListFragment f = this.fragments.valueAt(i);
			FragmentActivity activity = f.getActivity();
			// Fragments whose activity is not an AppListHost, including detached ones with no
			// activity, are left as they are.
			if (activity instanceof AppListHost) {
				boolean loading = ((AppListHost) activity).isLoading();
				if (loading) {
					f.loadingView.setVisibility(View.VISIBLE);
					f.adapter.loading = true;
				} else {
					f.loadingView.setVisibility(View.GONE);
					f.adapter.loading = false;
				}
			}
		}
	}
}
