/*
 * Shows recycle-bin photos in expandable groups, one header per days-left value with a grid of
 * photo children below it. The selection lives in this adapter's own selectedPhotos set, not in
 * the library's check state, so every bind reads checkboxes from that set. Toggling a child
 * changes one record and rebinds its group header; toggling a header adds or removes all of that
 * group's records and rebinds its children. Headers show a three-state checkbox computed from the
 * set on each bind. Each change calls the optional listener's onSelectionChanged, and taps on the
 * photo itself go to onPhotoChecked.
 */
package com.alsato.boost.similarphoto.ui.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alsato.boost.common.PhotoRecycleBin;
import com.alsato.boost.common.ui.view.CheckBox;
import com.alsato.boost.res.R;
import com.alsato.boost.similarphoto.model.DaysLeftGroup;
import com.alsato.boost.similarphoto.model.RecycledPhotoRecord;
import com.thoughtbot.expandablecheckrecyclerview.CheckableChildRecyclerViewAdapter;
import com.thoughtbot.expandablecheckrecyclerview.listeners.OnCheckChildClickListener;
import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition;
import com.welvelix.common.ui.view.PartialCheckBox;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class RecycledPhotoAdapter extends CheckableChildRecyclerViewAdapter implements OnCheckChildClickListener {
    public Listener listener;
    /**
     * Single source of truth for what is checked across all groups; records are matched by
     * RecycledPhotoRecord's equals and hashCode.
     */
    public Set<RecycledPhotoRecord> selectedPhotos;

    @Override
    public final void onBindCheckChildViewHolder(CheckableChildViewHolder viewHolder, int flatPosition, CheckedExpandableGroup group, int childAdapterPosition) {
        PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
        RecycledPhotoRecord item = (RecycledPhotoRecord) group.getItems().get(childAdapterPosition);
        Context context = holder.itemView.getContext();
        // The image comes from the bin file named by the record's uuid, and the checkbox state is
        // taken from selectedPhotos so recycled views never show stale checks.
        Glide.with(holder.itemView.getContext()).load(PhotoRecycleBin.getRecycleBinFile(context, item.uuid)).into(holder.image);
        boolean isSelected = this.selectedPhotos.contains(item);
        holder.checkBox.setChecked(isSelected);
    }

    @Override
    public final void onBindGroupViewHolder(com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder viewHolder, int groupPosition, ExpandableGroup group) {
        GroupViewHolder holder = (GroupViewHolder) viewHolder;
        // The spacer is hidden above the first group only.
        holder.gap.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
        // Rotations 180 and 360 are the same end angles the expand and collapse animations use, so
        // a rebind does not make the arrow jump.
        if (this.isGroupExpanded(group)) {
            holder.arrow.setRotation(180f);
        } else {
            holder.arrow.setRotation(360f);
        }

        Context context = holder.itemView.getContext();
        int daysLeft = ((DaysLeftGroup) group).daysLeft;
        if (daysLeft <= 3) { //小于等于三天，改字体颜色
            holder.daysLeftText.setTextColor(ContextCompat.getColor(context,
                    R.color.th_text_red));
        } else {
            holder.daysLeftText.setTextColor(ContextCompat.getColor(context,
                    R.color.text_title));
        }
        holder.daysLeftText.setText(context.getString(R.string.left_day, daysLeft));

        // Starts as all-selected and lowers the flag on the first unselected item, so an empty
        // group is shown as fully selected.
        boolean allSelected = true;
        boolean anySelected = false;
        for (Object photoRecord : group.getItems()) {
            if (!this.selectedPhotos.contains(photoRecord)) {
                allSelected = false;
            } else {
                anySelected = true;
            }
            // Once both a selected and an unselected item are seen the state must be partial, so
            // the rest of the group need not be scanned.
            if (!allSelected && anySelected) {
                break;
            }
        }
        // 1 全选，3 部分选中，2 未选中
        if (allSelected) {
            holder.checkBox.setCheckState(1);
        } else {
            if (anySelected) {
                holder.checkBox.setCheckState(3);
            } else {
                holder.checkBox.setCheckState(2);
            }
        }
    }

    /**
     * Stable ids let RecyclerView keep row views across the partial rebinds this adapter issues.
     */
    public RecycledPhotoAdapter(List groups) {
        super(groups);
        this.selectedPhotos = new HashSet<>();
        // Routes child checkbox clicks back into this adapter so the selection set is updated.
        this.setHasStableIds(true);
        this.setChildClickListener(this);
    }

    @Override
    public final void onCheckChildCLick(View v, boolean isChecked, CheckedExpandableGroup group, int childAdapterPosition) {
        RecycledPhotoRecord item = (RecycledPhotoRecord) group.getItems().get(childAdapterPosition);
        // Adds the record when isChecked is false and removes it when isChecked is true.
        if (!isChecked) {
            this.selectedPhotos.add(item);
        } else {
            this.selectedPhotos.remove(item);
        }

        // Rebinds only the group header so its three-state checkbox is recomputed from the updated
        // set.
        int position = this.expandableList.getFlattenedGroupIndex(group);
        this.notifyItemChanged(position);
        if (this.listener != null) {
            this.listener.onSelectionChanged();
        }
    }

    @Override
    public final long getItemId(int position) {
        ExpandableListPosition flattenItem = this.expandableList.getUnflattenedPosition(position);
        return (flattenItem.type == ExpandableListPosition.GROUP ? "group://" + flattenItem.groupPos : "child://" + flattenItem.groupPos + "/" + flattenItem.childPos).hashCode();
    }

    /**
     * True only for the group (day header) view type. Any exception while looking up the type
     * yields false instead of propagating.
     */
    public final boolean isGroupItem(int position) {
        try {
            return this.getItemViewType(position) == ExpandableListPosition.GROUP;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public final CheckableChildViewHolder onCreateCheckChildViewHolder(ViewGroup parent, int viewType) {
        View childView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_recycled_photo_child, parent, false);
        return new PhotoViewHolder(childView);
    }

    @Override
    public final com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View groupView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_recycled_photo_group, parent, false);
        return new GroupViewHolder(groupView);
    }

    /**
     * Optional callbacks; every call site checks for null first.
     */
    public interface Listener {
        void onSelectionChanged();

        void onPhotoChecked(RecycledPhotoRecord photoItem);
    }

    /**
     * Header row with the days-left text, the expand arrow and a three-state checkbox that selects
     * or clears the whole group.
     */
    public final class GroupViewHolder extends com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder {
        PartialCheckBox checkBox;
        TextView daysLeftText;
        ImageView arrow;
        View gap;

        GroupViewHolder(View itemView) {
            super(itemView);
            this.daysLeftText = itemView.findViewById(R.id.tv_left_days);
            this.checkBox = itemView.findViewById(R.id.pcb_select);
            this.arrow = itemView.findViewById(R.id.iv_arrow);
            this.gap = itemView.findViewById(R.id.v_gap);
            // Only the checkbox gets this holder as its click listener; other header clicks are
            // handled by the library's view holder.
            this.checkBox.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            int pos;
            if (v == this.checkBox) {
                int state = this.checkBox.getCheckState();
                // State 1 (all selected) clears the group; states 2 and 3 (none or partial) select
                // all of it.
                if (state != 3 && state != 2) {
                    this.checkBox.setCheckState(2);
                    pos = this.getAdapterPosition();
                    ExpandableListPosition flattenItem = RecycledPhotoAdapter.this.expandableList.getUnflattenedPosition(pos);
                    if (flattenItem.type == ExpandableListPosition.GROUP) {
                        ExpandableGroup group = RecycledPhotoAdapter.this.expandableList.getExpandableGroup(flattenItem);
                        // Removes every record of this group from the shared set, leaving other
                        // groups' selections untouched.
                        RecycledPhotoAdapter.this.selectedPhotos.removeAll(group.getItems());
                        // Children follow their header directly, so the range starting one past
                        // the header covers the group's child rows.
                        ++pos;
                        RecycledPhotoAdapter.this.notifyItemRangeChanged(pos, group.getItems().size());
                        if (RecycledPhotoAdapter.this.listener != null) {
                            RecycledPhotoAdapter.this.listener.onSelectionChanged();
                        }
                    }
                } else {
                    this.checkBox.setCheckState(1);
                    pos = this.getAdapterPosition();
                    ExpandableListPosition flattenItem = RecycledPhotoAdapter.this.expandableList.getUnflattenedPosition(pos);
                    if (flattenItem.type == ExpandableListPosition.GROUP) {
                        ExpandableGroup group = RecycledPhotoAdapter.this.expandableList.getExpandableGroup(flattenItem);
                        // Adds every record of the group; records already in the set are kept
                        // once.
                        RecycledPhotoAdapter.this.selectedPhotos.addAll(group.getItems());
                        ++pos;
                        RecycledPhotoAdapter.this.notifyItemRangeChanged(pos, group.getItems().size());
                        if (RecycledPhotoAdapter.this.listener != null) {
                            RecycledPhotoAdapter.this.listener.onSelectionChanged();
                        }
                    }
                }
            } else {
                super.onClick(v);
            }

        }

        @Override
        public final void expand() {
            // Arrow turns from 360 to 180 degrees over 300 ms, ending at the angle
            // onBindGroupViewHolder uses for an expanded group.
            ObjectAnimator animator = ObjectAnimator.ofFloat(this.arrow, View.ROTATION, 360f, 180f);
            animator.setDuration(300L);
            animator.start();
        }

        @Override
        public final void collapse() {
            ObjectAnimator animator = ObjectAnimator.ofFloat(this.arrow, View.ROTATION, 180f, 360f);
            animator.setDuration(300L);
            animator.start();
        }
    }

    /**
     * Grid cell for one recycled photo; the checkbox toggles selection and a tap elsewhere on the
     * cell reports the photo to the listener.
     */
    public final class PhotoViewHolder extends CheckableChildViewHolder {
        ImageView image;
        CheckBox checkBox;

        PhotoViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.iv_recycled_photo);
            this.checkBox = itemView.findViewById(R.id.cb_select);
            // The same handler serves both views, and onClick tells them apart by the view passed
            // in.
            this.checkBox.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public final Checkable getCheckable() {
            return this.checkBox;
        }

        @Override
        public final void onClick(View v) {
            // A checkbox click goes through the library's checkable handling, which ends in
            // onCheckChildCLick.
            if (this.checkBox == v) {
                super.onClick(v);
            } else {
                if (RecycledPhotoAdapter.this.listener != null) {
                    // The adapter position is mapped back to group and child indexes to find the
                    // record under the tap.
                    ExpandableListPosition flattenItem = RecycledPhotoAdapter.this.expandableList.getUnflattenedPosition(this.getAdapterPosition());
                    if (RecycledPhotoAdapter.this.listener != null) {
                        ExpandableGroup group = RecycledPhotoAdapter.this.expandableList.getExpandableGroup(flattenItem);
                        RecycledPhotoAdapter.this.listener.onPhotoChecked((RecycledPhotoRecord) group.getItems().get(flattenItem.childPos));
                    }
                }

            }
        }
    }
}
