/*
 * Binds a filterable list of apps to a RecyclerView: each row shows the name, relative install
 * time, a selection checkbox, an icon loaded through Glide and, when showAppSize is set, a size
 * from AppDataManager. setApps stores the full list in allApps and a copy in displayedApps, which
 * the filter later replaces and every bind reads. Checkbox taps go to the inherited refreshItem,
 * and the shouldRefreshItem hook toggles a row's selection through the listener; other taps report
 * the entry to itemClickListener. Each full bind records its position and package in two maps, so
 * a size-change event can rebind a single row with the "app_size" payload.
 */
package com.alsato.boost.appmanager.ui.adapter;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alsato.boost.appmanager.business.AppDataManager;
import com.alsato.boost.appmanager.model.AppEntry;
import com.alsato.boost.appmanager.model.AppSize;
import com.alsato.boost.common.ui.UiUtils;
import com.alsato.boost.common.ui.adapter.NotifyingAdapter;
import com.alsato.boost.res.R;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.util.UrlEncoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppListAdapter extends NotifyingAdapter<RecyclerView.ViewHolder> implements Filterable, ThinkRecyclerView.EmptyChecker {
	
	private Activity activity;
	private List<AppEntry> allApps;
	/**
	 * Rows actually shown; the filter swaps in its result, which for an empty query is allApps
	 * itself.
	 */
	private List<AppEntry> displayedApps;
	private AppSelectionListener selectionListener;
	public OnItemClickListener itemClickListener;
	
	/**
	 * Starts true so isEmpty stays false and the empty view is not shown before the first list
	 * arrives.
	 */
	public boolean loading = true;
	
	// Map from pos to package
	private SparseArray<String> positionToPackage;
	// Map from package to pos
	public Map<String, Integer> packageToPosition;
	
	public AppListAdapter(Activity activity, AppSelectionListener selectionListener) {
        this.activity = activity;
        this.selectionListener = selectionListener;
        this.allApps = new ArrayList<AppEntry>();
        this.displayedApps = new ArrayList<AppEntry>();
        // Stable ids come from getItemId, the hash of each row's package name.
        this.setHasStableIds(true);
        this.positionToPackage = new SparseArray<String>();
        this.packageToPosition = new HashMap<String, Integer>();
    }
	
	/**
	 * Negative positions and an empty list are ignored. Otherwise the package's selection is
	 * toggled through the listener.
	 */
	@Override
	protected boolean shouldRefreshItem(int pos) {
		if (this.displayedApps == null || this.displayedApps.isEmpty()) {
			return false;
		}
		if (pos < 0) {
			return false;
		}
		AppEntry app = this.displayedApps.get(pos);
		if (this.selectionListener.isAppSelected(app.packageName)) {
			this.selectionListener.unselectApp(app.packageName);
		} else {
			this.selectionListener.selectApp(app.packageName);
		}
		return true;
	}
	
	@Override
	protected boolean shouldRefreshAll() {
		return false;
	}
	
	public void setApps(List<AppEntry> apps) {
		// A null list becomes an empty one; displayedApps gets its own copy, so a later filter
		// result replaces it without touching allApps.
		this.allApps = apps == null ? new ArrayList<AppEntry>() : apps;
		this.displayedApps = new ArrayList<AppEntry>(this.allApps);
		this.positionToPackage.clear();
		this.packageToPosition.clear();
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		AppEntry app = this.displayedApps.get(position);
		AppViewHolder avh = (AppViewHolder) holder;
		avh.nameView.setText(app.name);
		avh.dateView.setText(UiUtils.formatRelativeTime(this.activity, app.installDate));
		avh.checkBox.setChecked(this.selectionListener.isAppSelected(app.packageName));
		
		if (showAppSize) {
			// A null size means it is not computed yet, so the row shows the calculating text
			// until a size event rebinds it.
			AppSize appSize = AppDataManager.getInstance().getAppSize(app.packageName);
			if (appSize != null) {
            	avh.sizeView.setText(UrlEncoder.formatFileSize(appSize.size));
            } else {
            	avh.sizeView.setText(R.string.app_size_calculating);
            }
		} else {
			// With sizes hidden the text is cleared, since a recycled row may still carry an
			// earlier size.
			avh.sizeView.setText(null);
		}
		
		Glide.with(this.activity)
        	.load(app)
        	.into(avh.iconView);
		
		// Drop the old package's reverse entry only if it still points here, since that package
		// may have been bound at another position since. Example: A bound at 3, later at 5, then B
		// bound at 3 leaves A mapped to 5, while 3 and B map to each other.
		String originalPkg = this.positionToPackage.get(position);
		if (originalPkg != null && Integer.valueOf(position).equals(this.packageToPosition.get(originalPkg))) {
			this.packageToPosition.remove(originalPkg);
		}
		this.positionToPackage.remove(position);
		this.positionToPackage.put(position, app.packageName);
		this.packageToPosition.put(app.packageName, position);
	}

	/**
	 * Read on every full bind; the fragment sets it from the usage-access state.
	 */
	public boolean showAppSize = true;
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
		// The == check matches because the fragment passes the same string literal and Java
		// interns string literals. Only the first payload is examined.
		if (!payloads.isEmpty() && payloads.get(0) == "app_size") {
			AppEntry app = this.displayedApps.get(position);
			AppViewHolder avh = (AppViewHolder) holder;
			AppSize appSize = AppDataManager.getInstance().getAppSize(app.packageName);
            if (appSize != null) {
            	avh.sizeView.setText(UrlEncoder.formatFileSize(appSize.size));
            } else {
            	avh.sizeView.setText(R.string.app_size_calculating);
            }
		} else {
			onBindViewHolder(holder, position);
		}
	}
	
	@Override
	public int getItemCount() {
		return this.displayedApps == null ? 0 : this.displayedApps.size();
	}
	
	@Override
	public boolean isEmpty() {
		// Also true when loading is done and a filter matched nothing, so a search with no hits
		// shows the empty view.
		return !this.loading && this.getItemCount() <= 0;
	}
	
	@Override
    public long getItemId(int position) {
		AppEntry e = this.displayedApps.get(position);
        return e.packageName.hashCode();
    }
	
	public final class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		ImageView iconView;
		TextView nameView;
		TextView dateView;
		CheckBox checkBox;
		TextView sizeView;
		
		AppViewHolder(View itemView) {
			super(itemView);
			
			this.iconView = (ImageView) itemView.findViewById(R.id.iv_app_icon);
			this.nameView = (TextView) itemView.findViewById(R.id.tv_app_name);
			this.dateView = (TextView) itemView.findViewById(R.id.tv_app_install_date);
			this.checkBox = (CheckBox) itemView.findViewById(R.id.cb_app_select);
			this.sizeView = (TextView) itemView.findViewById(R.id.tv_app_size);
			itemView.setOnClickListener(this);
			this.checkBox.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v) {
			// getAdapterPosition can be -1 while the row is being laid out or removed;
			// shouldRefreshItem ignores negative positions.
			if (v == this.checkBox) {
				AppListAdapter.this.refreshItem(this.getAdapterPosition());
			} else {
				int pos = this.getAdapterPosition();
				// The bounds check skips taps at -1 and on rows past the end of a list that has
				// just shrunk.
				if (AppListAdapter.this.itemClickListener != null && pos >= 0 && pos < AppListAdapter.this.getItemCount()) {
	                AppListAdapter.this.itemClickListener.onItemClicked(AppListAdapter.this.displayedApps.get(pos));
	            }
			}		
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.list_item_app_manager_app, parent, false);
		return new AppViewHolder(itemView);
	}
	
	@Override
	public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence query) {
                FilterResults results = new FilterResults();
                List<AppEntry> allApps = AppListAdapter.this.allApps;
                // An empty query hands back allApps itself, not a copy, so after publishing both
                // fields refer to the same list.
                if (TextUtils.isEmpty(query)) {
                    results.values = allApps;
                    results.count = allApps != null ? allApps.size() : 0;
                } else {
                    // Case-insensitive substring match against the name or searchKey; for example
                    // the query "Cal" becomes "cal" and keeps an app named "Calendar".
                    String lowerCaseQuery = query.toString().toLowerCase();
                    List<AppEntry> filteredAppList = new ArrayList<AppEntry>();
                    for (AppEntry e : allApps) {
                        if (e.name.toLowerCase().contains(lowerCaseQuery) || e.searchKey.toLowerCase().contains(lowerCaseQuery)) {
                            filteredAppList.add(e);
                        }
                    }
                    results.values = filteredAppList;
                    results.count = filteredAppList.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A zero count installs a fresh empty list, which also covers a null allApps under
                // an empty query.
                if (results.count <= 0) {
                	AppListAdapter.this.displayedApps = new ArrayList<AppEntry>();
                } else {
                	AppListAdapter.this.displayedApps = (ArrayList<AppEntry>) results.values;
                }
                AppListAdapter.this.notifyDataSetChanged();
            }
        };
    }

	public interface OnItemClickListener {
		void onItemClicked(AppEntry entry);
	}
	
	/**
	 * Selection is kept outside the adapter, keyed by package name; the boolean results of
	 * selectApp and unselectApp are not read here.
	 */
	public interface AppSelectionListener {
		
		boolean selectApp(String pkg);
		
		boolean unselectApp(String pkg);
		
		boolean isAppSelected(String pkg);
	}
}
