/*
 * Lists apps as rows with an icon, a title and a check image, and keeps the chosen AppInfo objects
 * in a set. The base class's toggleItemAt changes that set through toggleItemSelection. Callers
 * fill items and clear loading themselves, and while loading is true the list never counts as
 * empty. Row taps pass the position to itemClickListener and do not change the selection on their
 * own. After a toggle, the base class requests a rebind with SELECTION_PAYLOAD, and the payload
 * overload answers by redrawing only the check image.
 */
package com.android.launcher3.setting.ui.adapter;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.AppInfo;
import com.android.launcher3.setting.ui.view.GridIconImageView;
import com.welvelix.common.ui.view.ThinkRecyclerView;

import dcmobile.welvelix.launcher.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AppSelectionAdapter extends SelectableAdapter<RecyclerView.ViewHolder> implements ThinkRecyclerView.EmptyChecker {
    /**
     * May stay null until assigned; getItemCount treats null as zero rows.
     */
    public List<AppInfo> items;
    public ItemClickListener itemClickListener;
    /**
     * Membership uses AppInfo equals and hashCode, so adding the same app twice keeps one entry.
     */
    public Set<AppInfo> selected;
    /**
     * Starts true so an empty view is not reported before the first load finishes.
     */
    public boolean loading = true;
    private Activity activity;

    public AppSelectionAdapter(Activity activity) {
        this.activity = activity;
        selected = new HashSet<>();
        // Stable ids come from getItemId, which uses each AppInfo's hash.
        setHasStableIds(true);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dn, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Copies the given apps into the existing set instead of keeping the caller's set, then
     * informs the selection listener.
     */
    public final void setSelectedItems(Set<AppInfo> items) {
        selected.clear();
        selected.addAll(items);
        notifyListener();
    }

    @Override
    public final boolean isEmpty() {
        // Reports empty only after loading ends with no rows; for example, loading true with zero
        // items gives false.
        return !loading && getItemCount() <= 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        AppInfo item = items.get(position);
        viewHolder.icon.applyItemInfo(item);
        if (selected.contains(item)) {
            viewHolder.checkBox.setImageResource(R.drawable.e2);
        } else {
            viewHolder.checkBox.setImageResource(R.drawable.ep);
        }
        viewHolder.title.setText(item.title);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // List.contains uses equals, which for a plain Object means identity, so only the shared
        // SELECTION_PAYLOAD instance takes the short path; an empty payload list falls through to
        // a full bind.
        if (payloads.contains(SELECTION_PAYLOAD)) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            AppInfo item = items.get(position);
            if (selected.contains(item)) {
                viewHolder.checkBox.setImageResource(R.drawable.e2);
                return;
            } else {
                viewHolder.checkBox.setImageResource(R.drawable.ep);
                return;
            }
        } else {
            onBindViewHolder(holder, position);
            return;
        }
    }

    @Override
    public final int getItemCount() {
        if (items == null)
            return 0;
        return items.size();
    }

    @Override
    protected final boolean toggleItemSelection(int position) {
        // Out-of-range positions return false, so toggleItemAt sends no change notice.
        if (position < 0 || position >= getItemCount()) {
            return false;
        }
        AppInfo item = items.get(position);
        if (selected.contains(item)) {
            selected.remove(item);
        } else {
            selected.add(item);
        }
        return true;
    }

    @Override
    public final long getItemId(int position) {
        return items.get(position).hashCode();
    }

    public interface ItemClickListener {
        void onItemClick(AppSelectionAdapter adapter, int position);
    }

    private final class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView checkBox;
        GridIconImageView icon;
        TextView title;

        ItemViewHolder(View view) {
            super(view);
            icon = (GridIconImageView) view.findViewById(R.id.gz);
            checkBox = (ImageView) view.findViewById(R.id.gd);
            title = (TextView) view.findViewById(R.id.sq);
            view.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a row is being
            // removed or awaits layout, and the range check drops such taps.
            int position = getAdapterPosition();
            if (position >= 0 && position < getItemCount()) {
                if (itemClickListener != null) {
                    ItemClickListener listener = itemClickListener;
                    AppSelectionAdapter adapter = AppSelectionAdapter.this;
                    AppInfo appInfo = adapter.items.get(position);
                    listener.onItemClick(AppSelectionAdapter.this, position);
                    return;
                }
                return;
            }
            return;
        }
    }
}
