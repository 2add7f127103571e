/*
 * Shows a sectioned lock list: an optional header, app sections and system lock groups, with each
 * row showing a lock or unlock icon by membership in lockedApps or lockedItems. items holds the
 * full list. The filter builds a reduced list of copied app sections and passes it to setGroups
 * for display. A row tap converts the adapter position to a group and child through SectionAdapter
 * helpers, then reports the item and its current lock state to the listener. The adapter never
 * changes the locked sets itself, so the caller must update them and rebind.
 */
package com.alsato.boost.applock.ui.adapter;

import android.app.Activity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alsato.boost.applock.model.PackageItem;
import com.alsato.boost.lib.R;
import com.welvelix.common.ui.adapter.SectionAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AppLockSectionAdapter extends SectionAdapter implements Filterable {
    /**
     * True hides the masks and lets row taps through, while false shows the masks and drops taps.
     */
    public boolean hideMasks = true;
    /**
     * An app in this set is drawn with the lock icon in the primary color.
     */
    public Set<PackageItem> lockedApps;
    public Set<SystemLockItem> lockedItems;
    public SelectionListener listener;
    /**
     * The unfiltered source list, which the filter only reads; what is shown is whatever was last
     * passed to setGroups.
     */
    public List<ListItemBase> items;
    private Activity activity;
    /**
     * Android runs performFiltering on a worker thread and publishResults on the main thread.
     */
    private final Filter appFilter = new Filter() {
        @Override
        protected final Filter.FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            // With no items the count is zero, so publishResults shows an empty list.
            if (AppLockSectionAdapter.this.items == null || AppLockSectionAdapter.this.items.isEmpty()) {
                filterResults.values = null;
                filterResults.count = 0;
            } else if (TextUtils.isEmpty(charSequence)) {
                // An empty query returns the original list unchanged, system lock groups included.
                filterResults.values = AppLockSectionAdapter.this.items;
                filterResults.count = AppLockSectionAdapter.this.items.size();
            } else {
                // Only app sections are searched; system lock groups are left out of the results
                List arrayList = new ArrayList();
                for (ListItemBase listItemBase : AppLockSectionAdapter.this.items) {
                    // Every item that is not a SystemLockItemGroup must be an AppSection, or the
                    // cast below fails.
                    if (!(listItemBase instanceof SystemLockItemGroup)) {
                        List<PackageItem> arrayList2 = new ArrayList<>();
                        for (PackageItem packageItem : ((AppSection) listItemBase).apps) {
                            String label = packageItem.getLabel(AppLockSectionAdapter.this.activity);
                            // The match is a case-insensitive substring test, and a null label
                            // never matches. For example, the query "chr" matches the label
                            // "Chrome".
                            if (label != null && label.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                arrayList2.add(packageItem);
                            }
                        }
                        // Sections with no match are dropped, and a new AppSection holds the
                        // matches so the original section in items stays untouched.
                        if (!arrayList2.isEmpty()) {
                            AppSection appSection = new AppSection();
                            appSection.title = listItemBase.title;
                            appSection.apps = arrayList2;
                            arrayList.add(appSection);
                        }
                    }
                }
                filterResults.values = arrayList;
                filterResults.count = arrayList.size();
            }
            return filterResults;
        }

        @Override
        protected final void publishResults(CharSequence charSequence, FilterResults filterResults) {
            List arrayList;
            // A zero count gives an empty list rather than passing a null value to setGroups.
            if (filterResults.count <= 0) {
                arrayList = new ArrayList();
            } else {
                arrayList = (List) filterResults.values;
            }
            AppLockSectionAdapter.this.setGroups(arrayList);
            // Every row is rebound because the group structure may have changed.
            AppLockSectionAdapter.this.notifyDataSetChanged();
        }
    };

    public AppLockSectionAdapter(Activity activity) {
        this.activity = activity;
        this.lockedApps = new HashSet();
        this.lockedItems = new HashSet();
    }

    @Override
    public final Filter getFilter() {
        return this.appFilter;
    }

    @Override
    public final RecyclerView.ViewHolder createGroupViewHolder(ViewGroup viewGroup) {
        return new SectionViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_applock_section, viewGroup, false));
    }

    @Override
    public final RecyclerView.ViewHolder createChildViewHolder(ViewGroup viewGroup) {
        return new AppViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_applock_item, viewGroup, false));
    }

    @Override
    public final int getChildCount(Object group) {
        // Gives the row count of a section or group, which is zero for an AppSection with a null
        // list.
        return ((ListItemBase) group).getItemCount2();
    }

    @Override
    public final void bindGroupViewHolder(RecyclerView.ViewHolder viewHolder, int groupIndex) {
        SectionViewHolder sectionViewHolder = (SectionViewHolder) viewHolder;
        ListItemBase listItemBase = (ListItemBase) getGroup(groupIndex);
        // The first group has no gap above its title, and every later group shows one.
        if (groupIndex == 0) {
            sectionViewHolder.gapView.setVisibility(View.GONE);
        } else {
            sectionViewHolder.gapView.setVisibility(View.VISIBLE);
        }
        sectionViewHolder.titleView.setText(listItemBase.title);
    }

    @Override
    public final void bindChildViewHolder(RecyclerView.ViewHolder viewHolder, int groupIndex, int childIndex) {
        AppLockSectionAdapter.AppViewHolder appViewHolder = (AppViewHolder) viewHolder;
        ListItemBase listItemBase = (ListItemBase) getGroup(groupIndex);
        if (listItemBase instanceof AppSection) {
            PackageItem packageItem = (PackageItem) ((AppSection) listItemBase).apps.get(childIndex);
            appViewHolder.nameView.setText(packageItem.getLabel(this.activity));
            Glide.with(this.activity).load((Object) packageItem).into(appViewHolder.iconView);
            if (this.lockedApps.contains(packageItem)) {
                appViewHolder.checkView.setImageResource(R.drawable.ic_vector_lock);
                // Locked rows are tinted with the primary color, and unlocked rows get a fixed
                // color int instead.
                appViewHolder.checkView.setColorFilter(ContextCompat.getColor(this.activity, R.color.cleanLibColorPrimary));
            } else {
                appViewHolder.checkView.setImageResource(R.drawable.ic_vector_unlock);
                appViewHolder.checkView.setColorFilter(-2565928);
            }
        } else {
            // Any group that is not an AppSection is treated as a SystemLockItemGroup.
            SystemLockItem systemLockItem = (SystemLockItem) ((SystemLockItemGroup) listItemBase).items.get(childIndex);
            appViewHolder.nameView.setText(systemLockItem.label);
            // The icon model is the item's type boxed as an Integer.
            Glide.with(this.activity).load(Integer.valueOf(systemLockItem.type)).into(appViewHolder.iconView);
            if (this.lockedItems.contains(systemLockItem)) {
                appViewHolder.checkView.setImageResource(R.drawable.ic_vector_lock);
                appViewHolder.checkView.setColorFilter(ContextCompat.getColor(this.activity, R.color.cleanLibColorPrimary));
            } else {
                appViewHolder.checkView.setImageResource(R.drawable.ic_vector_unlock);
                appViewHolder.checkView.setColorFilter(-2565928);
            }
        }
        // Taps are only forwarded when masks are hidden, so the mask matches the click behavior.
        if (this.hideMasks) {
            appViewHolder.maskView.setVisibility(View.GONE);
        } else {
            appViewHolder.maskView.setVisibility(View.VISIBLE);
        }
        // No divider under the last item of a section
        if (childIndex == listItemBase.getItemCount2() - 1) {
            // For a group of 3 children, the divider is hidden only at childIndex 2.
            appViewHolder.dividerView.setVisibility(View.GONE);
        } else {
            appViewHolder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup viewGroup) {
        return new HeaderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_applock_items_header, viewGroup, false));
    }

    @Override
    public final void bindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, Object header) {
        AppLockSectionAdapter.HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
        // The header object must be a HeaderInfo, and its description becomes the button text.
        HeaderInfo headerInfo = (HeaderInfo) header;
        headerViewHolder.iconView.setImageResource(headerInfo.iconRes);
        headerViewHolder.titleView.setText(headerInfo.title);
        headerViewHolder.actionButton.setText(headerInfo.description);
    }

    /**
     * The locked flag is the state before the tap, taken from lockedApps or lockedItems.
     */
    public interface SelectionListener {
        void onAppToggled(PackageItem packageItem, boolean locked);

        void onHeaderClicked(HeaderInfo headerInfo);

        void onItemToggled(SystemLockItem systemLockItem, boolean locked);
    }

    final class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView nameView;
        ImageView checkView;
        View dividerView;
        View maskView;

        AppViewHolder(View view) {
            super(view);
            this.iconView = (ImageView) view.findViewById(R.id.iv_icon);
            this.nameView = (TextView) view.findViewById(R.id.tv_name);
            this.checkView = (ImageView) view.findViewById(R.id.iv_select);
            this.dividerView = view.findViewById(R.id.v_divider);
            this.maskView = view.findViewById(R.id.v_mask);
            view.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            // The adapter position is converted to an item index before it is split into a group
            // and a child.
            // A tap between a data change and the next layout has no position yet.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            int adapterPosition = toItemIndex(getAdapterPosition());
            // Clicks are ignored while the items are masked
            if (AppLockSectionAdapter.this.hideMasks) {
                PackageItem packageItem;
                // Splits the item index into a group index and a child index within that group.
                SectionAdapter.GroupPosition itemPosition = getItemPosition(adapterPosition);
                ListItemBase listItemBase = (ListItemBase) getGroup(itemPosition.groupIndex);
                if (listItemBase instanceof AppSection) {
                    packageItem = (PackageItem) ((AppSection) listItemBase).apps.get(itemPosition.childIndex);
                    if (AppLockSectionAdapter.this.listener != null) {
                        // Passes true when the app is locked now, so the receiver can decide to
                        // unlock it.
                        AppLockSectionAdapter.this.listener.onAppToggled(packageItem, AppLockSectionAdapter.this.lockedApps.contains(packageItem));
                        return;
                    }
                    return;
                }
                SystemLockItem systemLockItem = (SystemLockItem) ((SystemLockItemGroup) listItemBase).items.get(itemPosition.childIndex);
                if (AppLockSectionAdapter.this.listener != null) {
                    AppLockSectionAdapter.this.listener.onItemToggled(systemLockItem, AppLockSectionAdapter.this.lockedItems.contains(systemLockItem));
                }
            }
        }
    }

    final class SectionViewHolder extends RecyclerView.ViewHolder {
        View gapView;
        TextView titleView;

        SectionViewHolder(View view) {
            super(view);
            this.gapView = view.findViewById(R.id.v_header_gap);
            this.titleView = (TextView) view.findViewById(R.id.tv_title);
        }
    }

    final class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView titleView;
        Button actionButton;

        HeaderViewHolder(View view) {
            super(view);
            this.iconView = (ImageView) view.findViewById(R.id.iv_icon);
            this.titleView = (TextView) view.findViewById(R.id.tv_title);
            this.actionButton = (Button) view.findViewById(R.id.btn_action);
            // Only the action button reacts to taps, not the rest of the header.
            this.actionButton.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            if (AppLockSectionAdapter.this.listener != null) {
                // header comes from SectionAdapter and is cast to HeaderInfo, as in
                // bindHeaderViewHolder.
                AppLockSectionAdapter.this.listener.onHeaderClicked((HeaderInfo) AppLockSectionAdapter.this.header);
            }
        }
    }
}
