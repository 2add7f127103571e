/*
 * Binds a list of apps into selectable grid cells and keeps the user's choice in a set shared with
 * its owner. A full bind loads the icon through Glide, loads the label, and sets a check image
 * that reflects membership in selectedApps. A bind that carries a change payload redraws only the
 * check image. Cell clicks go to itemClickListener with the row's position, and shouldRefreshItem
 * toggles membership of the app at that position.
 */
package com.alsato.boost.batterysaver.ui.adapter;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alsato.boost.batterysaver.model.AppInfo;
import com.alsato.boost.common.ui.adapter.NotifyingAdapter;
import com.alsato.boost.res.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A {@link RecyclerView.Adapter} to show selectable applications to hibernate.
 */
public final class HibernateAppAdapter extends NotifyingAdapter<RecyclerView.ViewHolder> {
    private Activity activity;

    public List<AppInfo> apps;

    /**
     * Created once in the constructor and later only refilled, so owners holding this reference
     * always see the current selection.
     */
    public Set<AppInfo> selectedApps;

    public OnItemClickListener itemClickListener;

    public HibernateAppAdapter(Activity activity) {
        this.activity = activity;
        selectedApps = new HashSet<>();
        // Stable ids come from getItemId, which uses AppInfo.hashCode.
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .grid_item_applock_app, parent, false);
        return new AppViewHolder(itemView);
    }

    public void setSelectedApps(Set<AppInfo> selectedApps) {
        // Copies the members into the existing set instead of replacing it, then calls
        // notifyListener so the owner can update its counts. The argument must not be null.
        this.selectedApps.clear();
        this.selectedApps.addAll(selectedApps);
        notifyListener();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppViewHolder viewHolder = (AppViewHolder) holder;
        AppInfo appInfo = apps.get(position);
        Glide.with(activity).load(appInfo).into(viewHolder.iconView);
        if (selectedApps.contains(appInfo)) {
            viewHolder.checkView.setImageResource(R.drawable.ic_vector_check_primary);
        } else {
            viewHolder.checkView.setImageResource(R.drawable.ic_vector_gray_check);
        }

        // loadLabel has to run before label is read; it takes the activity as its context.
        appInfo.loadLabel(activity);
        viewHolder.nameView.setText(appInfo.label);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // A change payload means only the selection changed, so the icon and label are kept and
        // Glide is not asked to load again.
        if (containsChangePayload(payloads)) {
            AppViewHolder viewHolder = (AppViewHolder) holder;
            AppInfo appInfo = apps.get(position);
            if (selectedApps.contains(appInfo)) {
                viewHolder.checkView.setImageResource(R.drawable.ic_vector_check_primary);
            } else {
                viewHolder.checkView.setImageResource(R.drawable.ic_vector_gray_check);
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return apps == null ? 0 : apps.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids follow AppInfo.hashCode, so they stay stable only while that hash does.
        return apps.get(position).hashCode();
    }

    @Override
    protected boolean shouldRefreshItem(int position) {
        // Toggles the app at a valid position and returns true so its row is refreshed: a first
        // tap on an unchecked app adds it, and a second tap removes it. An out-of-range position
        // such as -1 changes nothing and returns false.
        if (position >= 0 && position < getItemCount()) {
            AppInfo appInfo = apps.get(position);
            if (selectedApps.contains(appInfo)) {
                selectedApps.remove(appInfo);
            } else {
                selectedApps.add(appInfo);
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean shouldRefreshAll() {
        return false;
    }

    private final class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView iconView;
        ImageView checkView;
        TextView nameView;

        AppViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            checkView = (ImageView) itemView.findViewById(R.id.iv_check);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns -1 (NO_POSITION) while a row is being laid out or
            // removed, and the range check ignores such clicks.
            int position = getAdapterPosition();
            if (position >= 0 && position < getItemCount()) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(HibernateAppAdapter.this, position);
                }
            }
        }
    }

    public interface OnItemClickListener {

        void onItemClick(HibernateAppAdapter adapter, int position);

    }

}
