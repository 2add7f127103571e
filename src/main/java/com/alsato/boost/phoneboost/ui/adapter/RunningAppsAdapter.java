/*
 * Binds a list of AppProcess entries to selectable RecyclerView rows showing icon, name, process
 * count and memory size. Selection lives in selectedItems, a HashSet that relies on AppProcess
 * equality by package name. The NotifyingAdapter hooks either select every item or toggle one, and
 * each bind sets the row's checkbox from that set. Row taps go through AppViewHolder to
 * itemClickListener with the adapter, position and item.
 */
package com.alsato.boost.phoneboost.ui.adapter;

import android.app.Activity;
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
import com.alsato.boost.phoneboost.model.AppProcess;
import com.welvelix.common.util.UrlEncoder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class RunningAppsAdapter extends NotifyingAdapter<RecyclerView.ViewHolder> {
    private Activity activity;
    public List<AppProcess> items;
    /**
     * Starts empty and is not cleared when items is replaced, so entries whose package is still
     * listed stay checked.
     */
    public Set<AppProcess> selectedItems;
    public boolean multiSelect = false;
    public OnItemClickListener itemClickListener;

    public RunningAppsAdapter(Activity activity) {
        this.activity = activity;
        this.selectedItems = new HashSet<>();
        // Stable ids come from getItemId, the hash of the package name, so RecyclerView can match
        // rows across list changes.
        setHasStableIds(true);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_running_app, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    protected final boolean shouldRefreshAll() {
        if (items == null || items.isEmpty()) {
            return false;
        }

        // Adds every listed item to the selection and returns true; a null or empty list returns
        // false and leaves the selection as it is.
        selectedItems.addAll(items);
        return true;
    }

    @Override
    protected final boolean shouldRefreshItem(int position) {
        if (items == null || items.isEmpty()) {
            return false;
        }

        AppProcess item = items.get(position);
        // Toggles one item: a selected item is removed and any other is added, matched by package
        // name.
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
        } else {
            selectedItems.add(item);
        }

        return true;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppProcess item = items.get(position);
        AppViewHolder viewHolder = (AppViewHolder) holder;
        // The AppProcess itself is passed to Glide as the model for the icon.
        Glide.with(activity).load(item).into(viewHolder.iconView);
        viewHolder.nameView.setText(item.appName);

        int[] pids = item.pids;
        // A null pids array hides the count; an empty array still shows a count of 0.
        if (pids == null) {
            viewHolder.processCountView.setVisibility(View.GONE);

        } else {
            viewHolder.processCountView.setVisibility(View.VISIBLE);
            int processCount = pids.length;
            viewHolder.processCountView.setText(activity.getResources().getQuantityString(R.plurals.text_running_processes_count, processCount, processCount));
        }

        // Zero or less, including the default -1, hides the size line.
        if (item.memorySize <= 0) {
            viewHolder.sizeView.setVisibility(View.GONE);
        } else {
            viewHolder.sizeView.setVisibility(View.VISIBLE);
            viewHolder.sizeView.setText(UrlEncoder.formatFileSize(item.memorySize));
        }

        viewHolder.checkBox.setChecked(selectedItems.contains(item));
    }

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final long getItemId(int position) {
        // Matches equality in AppProcess: rows with the same package name get the same id.
        return items.get(position).packageName.hashCode();
    }

    public interface OnItemClickListener {
        void onItemClick(RunningAppsAdapter adapter, int position, AppProcess item);
    }

    private final class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView nameView;
        TextView processCountView;
        TextView sizeView;
        CheckBox checkBox;

        AppViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_app_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_app_name);
            processCountView = (TextView) itemView.findViewById(R.id.tv_process_count);
            sizeView = (TextView) itemView.findViewById(R.id.tv_size);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_select);
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            int position = getAdapterPosition();

            // getAdapterPosition returns a negative value when the holder has no current position,
            // and the upper bound guards a list that shrank after layout; in either case the tap
            // is dropped.
            if (itemClickListener == null || position < 0 || position >= getItemCount()) {
                return;
            }

            itemClickListener.onItemClick(RunningAppsAdapter.this, position, items.get(position));
        }
    }
}
