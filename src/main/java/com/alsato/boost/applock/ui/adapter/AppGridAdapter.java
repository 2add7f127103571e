/*
 * Shows app items in a grid, each with an icon, a name and a check mark that reflects whether the
 * item is in the selected set. A tap is passed to the listener with its position, and the adapter
 * does not change the selection itself. shouldRefreshItem toggles the item at a position in or out
 * of the set. A bind that carries a change payload only swaps the check icon. Stable ids come from
 * each PackageItem's hash code.
 */
package com.alsato.boost.applock.ui.adapter;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alsato.boost.applock.model.PackageItem;
import com.alsato.boost.common.ui.adapter.NotifyingAdapter;
import com.alsato.boost.lib.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AppGridAdapter extends NotifyingAdapter<RecyclerView.ViewHolder> {
    /**
     * May stay null, and getItemCount then reports zero rows.
     */
    public List<PackageItem> apps;
    /**
     * Membership is decided by PackageItem equals and hashCode, so an equal but different instance
     * counts as selected.
     */
    public Set<PackageItem> selectedApps;
    /**
     * When null, taps on grid items are ignored.
     */
    public GridSelectionListener listener2;
    private Activity activity;

    public AppGridAdapter(Activity activity) {
        this.activity = activity;
        this.selectedApps = new HashSet();
        // Stable ids rely on getItemId giving the same id for the same item across data changes.
        this.setHasStableIds(true);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_item_applock_app, viewGroup, false);
        return new AppGridViewHolder(view);
    }

    /**
     * The existing set is refilled rather than replaced, so any code holding a reference to
     * selectedApps sees the new contents.
     */
    public final void setSelectedApps(Set<PackageItem> set) {
        this.selectedApps.clear();
        this.selectedApps.addAll(set);
        this.notifyListener();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        AppGridAdapter.AppGridViewHolder appGridViewHolder = (AppGridViewHolder) viewHolder;
        PackageItem packageItem = (PackageItem) this.apps.get(i);
        // The PackageItem itself is the Glide model for the icon.
        Glide.with(this.activity).load((Object) packageItem).into(appGridViewHolder.iconView);
        if (this.selectedApps.contains(packageItem)) {
            appGridViewHolder.checkView.setImageResource(R.drawable.ic_vector_check_primary);
        } else {
            appGridViewHolder.checkView.setImageResource(R.drawable.ic_vector_gray_check);
        }
        appGridViewHolder.nameView.setText(packageItem.getLabel(this.activity));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List<Object> list) {
        // A change payload only needs the check mark refreshed
        if (this.containsChangePayload(list)) {
            AppGridAdapter.AppGridViewHolder appGridViewHolder = (AppGridViewHolder) viewHolder;
            PackageItem packageItem = (PackageItem) this.apps.get(i);
            if (this.selectedApps.contains(packageItem)) {
                appGridViewHolder.checkView.setImageResource(R.drawable.ic_vector_check_primary);
            } else {
                appGridViewHolder.checkView.setImageResource(R.drawable.ic_vector_gray_check);
            }
        } else {
            // Without a change payload the whole row is rebound, including icon and label.
            this.onBindViewHolder(viewHolder, i);
        }
    }

    @Override
    public final int getItemCount() {
        return this.apps == null ? 0 : this.apps.size();
    }

    /**
     * Flips the selection of the item at i and returns true, or returns false without a change
     * when i is out of range. For example, if the item at 2 is selected, shouldRefreshItem(2)
     * removes it and returns true.
     */
    @Override
    public final boolean shouldRefreshItem(int i) {
        if (i >= 0 && i < this.getItemCount()) {
            PackageItem packageItem = (PackageItem) this.apps.get(i);
            if (this.selectedApps.contains(packageItem)) {
                this.selectedApps.remove(packageItem);
            } else {
                this.selectedApps.add(packageItem);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean shouldRefreshAll() {
        // Returns false in every case.
        return false;
    }

    @Override
    public final long getItemId(int i) {
        // The hash code is widened to long, so items that are equal get equal ids.
        return (long) ((PackageItem) this.apps.get(i)).hashCode();
    }

    public interface GridSelectionListener {
        void onItemToggled(AppGridAdapter adapter, int position);
    }

    private final class AppGridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        ImageView checkView;
        TextView nameView;

        AppGridViewHolder(View view) {
            super(view);
            this.iconView = (ImageView) view.findViewById(R.id.iv_icon);
            this.checkView = (ImageView) view.findViewById(R.id.iv_check);
            this.nameView = (TextView) view.findViewById(R.id.tv_name);
            view.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            // A tap between a data change and the next layout yields NO_POSITION (-1), which the
            // range check rejects.
            int adapterPosition = this.getAdapterPosition();
            if (adapterPosition >= 0 && adapterPosition < AppGridAdapter.this.getItemCount() && AppGridAdapter.this.listener2 != null) {
                GridSelectionListener gridListener = AppGridAdapter.this.listener2;
                AppGridAdapter.this.apps.get(adapterPosition);
                // Only the position is reported, and the listener decides what to do with it.
                gridListener.onItemToggled(AppGridAdapter.this, adapterPosition);
            }
        }
    }
}
