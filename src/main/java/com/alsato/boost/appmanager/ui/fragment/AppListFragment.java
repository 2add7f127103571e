/*
 * Shows one tab of the app manager: a RecyclerView of apps sorted by the tab's list type, with a
 * loading view, an empty view, a fast scroller and, on the size tab, an overlay that asks for
 * usage access. The host activity, as an AppListHost, supplies the selection listener, the
 * permission state and the loaded apps; showApps sorts a list, gives it to the adapter and ends
 * the loading state. Size and cache events from AppDataManager arrive through EventBus on the main
 * thread and update single rows or the whole list. Row taps open an app info dialog, and adapter
 * changes are passed back to the host.
 */
package com.alsato.boost.appmanager.ui.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.BoostManager;
import com.alsato.boost.appmanager.business.AppDataManager;
import com.alsato.boost.appmanager.model.AppEntry;
import com.alsato.boost.appmanager.model.AppSize;
import com.alsato.boost.appmanager.ui.activity.AppManagerActivity;
import com.alsato.boost.appmanager.ui.adapter.AppListAdapter;
import com.alsato.boost.appmanager.ui.view.AppListHost;
import com.alsato.boost.common.PermissionGuideUtils;
import com.alsato.boost.common.ui.adapter.NotifyingAdapter;

import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.welvelix.common.ui.view.ThinkRecyclerView;

import dcmobile.welvelix.launcher.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppListFragment extends Fragment {
	private static final ThLogger log = ThLogger.forClass(AppListFragment.class);
	
	public AppListAdapter adapter;
	private VerticalRecyclerViewFastScroller fastScroller;
	/**
	 * 0 sorts by name, 1 by size and 2 by install date in showApps; 1 also gets the usage-access
	 * overlay.
	 */
	public int listType = 0;
	/**
	 * When non-empty, showApps filters each new list with it.
	 */
	public String searchText = null;
	/**
	 * The host's list as last received; the size tab re-sorts a copy of it when the cache state
	 * changes.
	 */
	public List<AppEntry> appList;
	public View loadingView;
	private View grantUsageView;
	
	private final AppListAdapter.OnItemClickListener itemClickListener = new AppListAdapter.OnItemClickListener() {

        @Override
        public void onItemClicked(AppEntry entry) {
			log.debug("==> onItemClicked, packageName: " + entry.packageName);

			FragmentActivity activity = getActivity();
			// The info dialog opens only inside AppManagerActivity; other hosts ignore taps.
			if (activity != null && activity instanceof AppManagerActivity) {
				AppManagerActivity amActivity = (AppManagerActivity) activity;
				AppManagerActivity.AppInfoDialogFragment appInfodialogFragment = AppManagerActivity.AppInfoDialogFragment.newInstance(entry);
				appInfodialogFragment.showDialog(amActivity, "AppInfoDialog");
			}
		}
    };

	/**
	 * The type travels in the arguments, so a fragment recreated by the framework through the
	 * empty constructor reads it back in onCreateView.
	 */
	public static AppListFragment newInstance(int listType) {
		AppListFragment fragment = new AppListFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("apps_list_type", listType);
		fragment.setArguments(arguments);
		return fragment;
	}
	
	public AppListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle arguments = this.getArguments();
		if (arguments != null) {
			this.listType = arguments.getInt("apps_list_type");
		}
		
		View root = inflater.inflate(R.layout.fragment_appmanager_app_list, container, false);

		FragmentActivity activity = getActivity();
		// The list is wired only for an AppListHost, which supplies the selection listener used
		// for the checkboxes.
		if (activity != null && activity instanceof AppListHost) {
			ThinkRecyclerView rv = (ThinkRecyclerView) root.findViewById(R.id.rv_apps_list);
			rv.setHasFixedSize(true);
			LinearLayoutManager lm = new LinearLayoutManager(getActivity());

			rv.setLayoutManager(lm);
			TextView emptyView = (TextView) root.findViewById(R.id.tv_empty_view);
			emptyView.setText(R.string.text_no_apps);

			AppListAdapter.AppSelectionListener selectionListener = ((AppListHost) getActivity()).getAppSelectionListener();
			this.adapter = new AppListAdapter(getActivity(), selectionListener);
			adapter.enable();
			//adapter绑定改变监听
			this.adapter.listener = this.listChangeListener;
			//adapter绑定点击事件
			this.adapter.itemClickListener = itemClickListener;
			// Keeps the empty view hidden until showApps supplies data.
			this.adapter.loading = true;
			//rv加载空view 和 adapter
			rv.setEmptyView(emptyView, this.adapter);
			rv.setAdapter(this.adapter);

			this.fastScroller = (VerticalRecyclerViewFastScroller) root.findViewById(R.id.fast_scroller);
			// Without a fast scroller the method returns here, skipping the loading view, the
			// grant overlay and the initial list below.
			if (this.fastScroller == null) {
				return root;
			}
			this.fastScroller.setRecyclerView(rv);
			this.fastScroller.setTimeout(1000L);
			rv.addOnScrollListener(this.fastScroller.getOnScrollListener());
		}
		
		this.loadingView = root.findViewById(R.id.ll_loading);
		loadingView.setVisibility(View.VISIBLE);
		
		this.grantUsageView = root.findViewById(R.id.v_grant_usage);
		// Hidden at first; refresh shows it on the size tab while access is missing.
		grantUsageView.setVisibility(View.GONE);
		// Swallow touches so views below the overlay are not reachable
		grantUsageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		Button allowBtn = (Button) root.findViewById(R.id.btn_allow);
		allowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentActivity activity = getActivity();
				if (activity instanceof AppManagerActivity) {
					AppManagerActivity amActivity = (AppManagerActivity) activity;
					// The button does nothing below Android M. shouldShowPermissionGuide is set just before the
					// guide is opened.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						amActivity.shouldShowPermissionGuide = true;
						PermissionGuideUtils.showUsageGuide(amActivity);
					}
				}
			}
		});
		
		ImageView iv_app_icon = (ImageView) root.findViewById(R.id.iv_tip_app_icon);
		BoostManager.BoostConfig config = BoostManager.getInstance().config;
		getActivity();
		iv_app_icon.setImageResource(R.drawable.d3);

		// A tab created after the apps were loaded shows them at once.
		if (activity instanceof AppListHost && ((AppListHost) activity).getAppItems() != null) {
			this.appList = ((AppListHost) activity).getAppItems();
			showApps(new ArrayList<AppEntry>(this.appList));
		}

		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so a change in usage access made while away from the screen, such
		// as through the guide, is picked up.
		refresh();
	}
	
	/**
	 * While usage access is missing, the size tab shows the grant overlay and every tab hides sizes.
	 * Otherwise both revert. The full rebind applies the flag.
	 */
	public final void refresh() {
		if (getActivity() instanceof AppListHost) {
			// isScanning holds whether usage access is still needed.
			boolean isScanning = ((AppListHost) getActivity()).isPermissionNeeded();
			
			if (listType == 1) {
				if (isScanning) {
					grantUsageView.setVisibility(View.VISIBLE);
				} else {
					grantUsageView.setVisibility(View.GONE);
				}
			}
			
			if (!isScanning) {
				this.adapter.showAppSize = true;
			} else {
				this.adapter.showAppSize = false;
			}
			this.adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Registered here and unregistered in onDetach, so events reach the fragment only while it
		// is attached.
		EventBus.getDefault().register(this);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(AppDataManager.AppSizeChangedEvent event) {
		log.debug("AppStorageSizeCache AppSize Changed ");
		// Packages without a bound row, including one whose row has since shown another package,
		// give -1 and are skipped; they read their size on their next full bind.
		Integer tmp = adapter.packageToPosition.get(event.packageName);
		int position = tmp == null ? -1 : tmp.intValue();
		if (position >= 0) {
			// The payload makes the adapter update only the size text of that row.
			adapter.notifyItemChanged(position, "app_size");
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(AppDataManager.CacheStateChangedEvent event) {
		log.debug("AppStorageSizeCache CacheState Changed :"+ AppDataManager.getInstance().cacheState);
		// Sizes feed the size tab's order once the cache is Updated, so that tab re-sorts a fresh
		// copy; other tabs only rebind to update their size text.
		if (listType == 1) {
			showApps(new ArrayList<AppEntry>(appList));
		}else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDetach() {
		EventBus.getDefault().unregister(this);
		if (this.adapter != null) {
			// Clears the adapter's lists and position maps.
			this.adapter.setApps(null);
		}
		super.onDetach();
	}

	/**
	 * Sorts apps in place, so callers must pass a list they own; the size-tab refresh passes a
	 * copy. Filtering publishes asynchronously, so the notify and fast-scroller check below still
	 * see the unfiltered count. searchText is reapplied because setApps resets displayedApps to
	 * the full list.
	 */
	public final void showApps(List<AppEntry> apps) {
		//对apps进行排序
		if (listType == 0) {
			Collections.sort(apps, nameComparator);
		}else if (listType == 2) {
			Collections.sort(apps, dateComparator);
		}else if (listType == 1) {
			Collections.sort(apps, sizeComparator);
		}
		//loadingView隐藏
		this.loadingView.setVisibility(View.GONE);
		//给adapter设置数组
		this.adapter.setApps(apps);
		//如果搜索框有内容，根据内容过滤apps列表
		if (!TextUtils.isEmpty(this.searchText)) {
			this.adapter.getFilter().filter(this.searchText);
		}
		//不再显示loading
		this.adapter.loading = false;
		//adapter数据发生改变：开始更新UI
		this.adapter.notifyDataSetChanged();
		//如果apps数量小于50，设置快速滑动FastScroller不启用
		this.fastScroller.setInUse(this.adapter.getItemCount() >= 50);
	}
	
	/**
	 * Forwards each change the adapter reports to the host's onAppSelectionChanged while attached
	 * to an AppListHost.
	 */
	private final NotifyingAdapter.OnChangeListener listChangeListener = new NotifyingAdapter.OnChangeListener() {
		@Override
		public void onChanged() {
			FragmentActivity activity = AppListFragment.this.getActivity();
			if (activity != null && activity instanceof AppListHost) {
				((AppListHost) activity).onAppSelectionChanged();
			}
		}
	};
	
	private Comparator<AppEntry> nameComparator = new Comparator<AppEntry>() {
        @Override
        public int compare(AppEntry lhs, AppEntry rhs) {
            // String.compareTo is case-sensitive, so the order follows character codes of
            // searchKey.
            return lhs.searchKey.compareTo(rhs.searchKey);
        }
    };
	
	private Comparator<AppEntry> dateComparator = new Comparator<AppEntry>() {
        @Override
        public int compare(AppEntry lhs, AppEntry rhs) {
            if (lhs.installDate == rhs.installDate) {
                return lhs.searchKey.compareTo(rhs.searchKey);
            }
            // Newer installs first, ties by searchKey. Example: lhs at 200 and rhs at 100 give -1,
            // so the 200 entry sorts first.
            return rhs.installDate > lhs.installDate ? 1 : -1;
        }
    };
    
    private Comparator<AppEntry> sizeComparator = new Comparator<AppEntry>() {
        @Override
        public int compare(AppEntry lhs, AppEntry rhs) {
        	long size1 = getSize(lhs.packageName);
			long size2 = getSize(rhs.packageName);
            if (size1 == size2) {
                return lhs.searchKey.compareTo(rhs.searchKey);
            }
            // Larger sizes first; unknown sizes read as -1 and so sink below any known size of
            // zero or more, ordered by searchKey among themselves.
            return size2 > size1 ? 1 : -1;
        }

        private long getSize(String pkg) {
        	AppDataManager asm = AppDataManager.getInstance();
            // Before the cache is Updated every app reads -1, so the size tab falls back to
            // searchKey order; once Updated, a package with no recorded size still reads -1.
            if (asm.cacheState == AppDataManager.CacheState.Updated) {
            	AppSize appSize = asm.getAppSize(pkg);
                if (appSize == null) {
                    return -1;
                }
                return appSize.size;
            } else {
                return -1;
            }
        }
    };
}
