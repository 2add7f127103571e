/*
 * Lists apps with their notification settings in a RecyclerView, filters them by label and reports
 * taps on each row's toggle. Callers fill allItems, and the name filter publishes either all of
 * them or the matching ones into visibleItems. Only visibleItems drives the item count, binding
 * and stable ids. Each toggle reflects item.priority only while showToggles is on, and a tap on it
 * goes to the ToggleListener with the tapped visible item. While visibleItems is null, the list
 * shows no rows.
 */
package com.alsato.boost.notificationclean.ui.adapter;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alsato.boost.BoostManager;
import com.alsato.boost.notificationclean.model.AppNotificationItem;
import com.alsato.boost.res.R;
import com.welvelix.common.ui.thinklist.ThinkToggleButton;

import java.util.ArrayList;
import java.util.List;

public final class NotificationAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * List of notification app
     */
    public List<AppNotificationItem> allItems;
    /**
     * Subset of allItems currently shown. It is replaced whole by publishResults and is the same
     * list object as allItems when the query is empty.
     */
    public List<AppNotificationItem> visibleItems;

    public ToggleListener listener;
    private Activity activity;
    private boolean showToggles = false;

    public NotificationAppAdapter(Activity activity) {
        this.activity = activity;
        // Stable ids come from the package-name hash in getItemId, so RecyclerView can match rows
        // to apps across filter results.
        setHasStableIds(true);
    }

    public final void setShowToggles(boolean showToggles) {
        this.showToggles = showToggles;
        // Every row is rebound because each toggle's displayed state depends on this flag.
        notifyDataSetChanged();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.list_item_notification_clean_app, parent, false);
        return new AppViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AppViewHolder holder = (AppViewHolder) viewHolder;
        AppNotificationItem item = visibleItems.get(position);

        Glide.with(activity)
                .load(item)
                .into(holder.icon);

        holder.name.setText(item.label);

        // Only priority 1 shows as on, and only while toggles are shown; in every other case the
        // toggle is set off, so a recycled holder never keeps an earlier on state.
        if (showToggles) {
            if (item.priority == 1) {
                holder.toggle.setToggleOn();
            } else {
                holder.toggle.setToggleOff();
            }
        } else {
            holder.toggle.setToggleOff();
        }
    }

    @Override
    public final long getItemId(int position) {
        // Items with the same package name share an id, and ids are read from visibleItems, so
        // they follow the current filter result.
        return visibleItems.get(position).packageName.hashCode();
    }

    @Override
    public final int getItemCount() {
        return visibleItems == null ? 0 : visibleItems.size();
    }

    @Override
    public final Filter getFilter() {
        return nameFilter;
    }

    private final Filter nameFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // With no source items the filter publishes a count of 0, which publishResults turns
            // into an empty list.
            if (allItems == null || allItems.isEmpty()) {
                results.values = null;
                results.count = 0;
                return results;
            }

            // An empty or null query publishes allItems itself rather than a copy.
            if (TextUtils.isEmpty(constraint)) {
                results.values = allItems;
                results.count = allItems.size();
                return results;
            }

            // Matching is a case-insensitive substring test: the query "MAI" keeps the label
            // "Gmail" because "gmail" contains "mai". Items with an empty label never match a
            // non-empty query.
            List<AppNotificationItem> out = new ArrayList<>();
            for (AppNotificationItem item : allItems) {
                String label = item.label;
                if (!TextUtils.isEmpty(label)) {
                    if (label.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        out.add(item);
                    }
                }
            }

            results.values = out;
            results.count = out.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // A zero count yields a new empty list, so visibleItems is non-null after any filter
            // pass and onBindViewHolder never indexes a null list.
            List<AppNotificationItem> data = filterResults.count <= 0?
                    new ArrayList<AppNotificationItem>():
                    (List<AppNotificationItem>) filterResults.values;
            visibleItems = data;
            notifyDataSetChanged();
        }
    };

    private final class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView  name;
        ThinkToggleButton toggle;

        AppViewHolder(View view) {
            super(view);

            icon = view.findViewById(R.id.iv_app_icon);
            name = view.findViewById(R.id.tv_app_name);
            toggle = view.findViewById(R.id.sw_intercept);
            // This holder handles clicks on both the toggle and the whole row, and onClick tells
            // them apart by view id.
            toggle.setOnClickListener(this);

            view.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            if (v.getId() == R.id.sw_intercept) {
                // toggle clicked
                if (listener != null && showToggles) {
                    // The position can be NO_POSITION (-1) while the adapter is updating, so it is
                    // range-checked before indexing visibleItems.
                    int pos = getAdapterPosition();
                    if (pos >= 0 && pos < getItemCount()) {
                        listener.onToggled(NotificationAppAdapter.this, visibleItems.get(pos));
                    }
                }
            } else {
                // item clicked
                BoostManager.BoostConfig config = BoostManager.getInstance().config;
            }
        }
    }

    /**
     * Receives the adapter and the visible item whose toggle was tapped, and is called only while
     * toggles are shown.
     */
    public interface ToggleListener {
        void onToggled(NotificationAppAdapter adapter, AppNotificationItem item);
    }
}
