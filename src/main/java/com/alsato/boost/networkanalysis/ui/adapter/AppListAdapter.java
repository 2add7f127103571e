/*
 * Backs the app list by binding each app's label, icon, upload and download sizes, and a checkbox
 * showing whether the app is in selectedApps. Selection is kept in a set matched by
 * AppNetworkStats equality, so it survives setApps swapping in new objects for the same package
 * and uid. Row taps pass the position to refreshItem from the base adapter. The shouldRefresh
 * hooks either toggle one app or select every row, returning false when there is nothing to act
 * on.
 */
package com.alsato.boost.networkanalysis.ui.adapter;

import android.app.Activity;
import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alsato.boost.res.R;
import com.alsato.boost.common.ui.adapter.NotifyingAdapter;
import com.alsato.boost.common.util.CollectionUtils;
import com.alsato.boost.networkanalysis.model.AppNetworkStats;
import com.welvelix.common.util.UrlEncoder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AppListAdapter extends NotifyingAdapter<RecyclerView.ViewHolder> {

    /**
     * Public so the activity can read it for the stop action. As a HashSet, its membership depends
     * on AppNetworkStats.equals and hashCode.
     */
    public Set<AppNetworkStats> selectedApps;
    public boolean showTraffic = true;
    private List<AppNetworkStats> apps;
    private Activity activity;

    public AppListAdapter(Activity activity) {
        this.activity = activity;

        selectedApps = new HashSet<>();
        apps = new ArrayList<>();

        // Stable ids come from getItemId, which uses the package name's hash.
        setHasStableIds(true);
    }

    @Override
    protected final boolean shouldRefreshAll() {
        // Returns false on an empty list, so nothing is refreshed. Otherwise every row is added to
        // the selection.
        if (CollectionUtils.isEmpty(apps)) {
            return false;
        }

        selectedApps.addAll(apps);
        return true;
    }

    @Override
    protected final boolean shouldRefreshItem(int index) {
        if (CollectionUtils.isEmpty(apps)) {
            return false;
        }
        // getAdapterPosition gives -1 for a holder no longer bound to a row, and that case is
        // rejected here.
        if (index < 0) {
            return false;
        }

        final AppNetworkStats app = apps.get(index);
        // Toggles membership: a selected row becomes unselected, and an unselected row becomes
        // selected.
        if (selectedApps.contains(app)) {
            selectedApps.remove(app);
        } else {
            selectedApps.add(app);
        }
        return true;
    }

    public final void setApps(List<AppNetworkStats> apps) {
        // Null is stored as an empty list, which is how the activity clears the rows.
        this.apps = apps == null ? new ArrayList<AppNetworkStats>() : apps;
    }

    /**
     * Copies the entries into the adapter's own set instead of keeping the caller's, then notifies
     * the listener so the stop button matches.
     */
    public final void setSelectedApps(Set<AppNetworkStats> selectedApps) {
        this.selectedApps.clear();
        this.selectedApps.addAll(selectedApps);

        notifyListener();
    }

    public final boolean isAppListEmpty() {
        return this.apps == null || this.apps.isEmpty();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        final View itemView = LayoutInflater.from(context)
                .inflate(R.layout.list_item_network_analysis_app, parent, false);

        return new AppItemViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        AppNetworkStats app = apps.get(position);
        AppItemViewHolder holder = ((AppItemViewHolder) rawHolder);
        holder.nameView.setText(app.label);
        // When showTraffic is false, both sizes show zero.
        holder.uploadView.setText(UrlEncoder.formatFileSize(showTraffic ? app.uploadBytes : 0));
        holder.downloadView.setText(UrlEncoder.formatFileSize(showTraffic ? app.downloadBytes : 0));
        holder.selectBox.setChecked(selectedApps.contains(app));

        // The stats object itself is the Glide model, and loading is tied to the activity.
        Glide.with(activity)
                .load(app)
                .into(holder.iconView);
    }

    @Override
    public final int getItemCount() {
        return apps == null ? 0 : apps.size();
    }

    @Override
    public final long getItemId(int position) {
        // Matches AppNetworkStats.hashCode, so a row keeps the same id across setApps calls.
        return apps.get(position).packageName.hashCode();
    }

    public final class AppItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView nameView;
        TextView uploadView;
        TextView downloadView;
        CheckBox selectBox;

        AppItemViewHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.iv_app_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_app_name);
            uploadView = (TextView) itemView.findViewById(R.id.tv_network_upload_stats);
            downloadView = (TextView) itemView.findViewById(R.id.tv_network_download_stats);
            selectBox = (CheckBox) itemView.findViewById(R.id.cb_select);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position can be -1 for a holder that is no longer bound.
            refreshItem(getAdapterPosition());
        }

    }
}
