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
import com.welvelix.common.ui.view.PartialCheckBox;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Expandable grid of recycle-bin photos grouped as DaysLeftGroup. Selection lives only in
 * selectedPhotos, shared across all groups, never in the records.
 */
public final class RecycledPhotoAdapter extends com.c.a.a_2 implements com.c.a.a.a_2 {
    public Listener listener;
    public Set<RecycledPhotoRecord> selectedPhotos;

    @Override
    public final void a(com.c.a.c.a_2 viewHolder, com.c.a.b.a_2 group, int childAdapterPosition) {
        PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
        RecycledPhotoRecord item = (RecycledPhotoRecord) group.e.get(childAdapterPosition);
        Context context = holder.itemView.getContext();
        Glide.with(holder.itemView.getContext()).load(PhotoRecycleBin.getRecycleBinFile(context, item.uuid)).into(holder.image);
        boolean isSelected = this.selectedPhotos.contains(item);
        holder.checkBox.setChecked(isSelected);
    }

    @Override
    public final void a(com.c.b.c.b_2 viewHolder, int groupPosition, com.c.b.b.a_2 group) {
        GroupViewHolder holder = (GroupViewHolder) viewHolder;
        holder.gap.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
        if (this.a(group)) {
            holder.arrow.setRotation(180f);
        } else {
            holder.arrow.setRotation(360f);
        }

        Context context = holder.itemView.getContext();
        int daysLeft = ((DaysLeftGroup) group).daysLeft;
        // Three days or fewer left is shown in red.
        if (daysLeft <= 3) { //小于等于三天，改字体颜色
            holder.daysLeftText.setTextColor(ContextCompat.getColor(context,
                    R.color.th_text_red));
        } else {
            holder.daysLeftText.setTextColor(ContextCompat.getColor(context,
                    R.color.text_title));
        }
        holder.daysLeftText.setText(context.getString(R.string.left_day, daysLeft));

        // Scanning stops once both a selected and an unselected record are seen, because the state
        // is then partial. An empty group stays all selected and gets state 1.
        boolean allSelected = true;
        boolean anySelected = false;
        for (Object photoRecord : group.e) {
            if (!this.selectedPhotos.contains(photoRecord)) {
                allSelected = false;
            } else {
                anySelected = true;
            }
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

    public RecycledPhotoAdapter(List groups) {
        super(groups);
        this.selectedPhotos = new HashSet<>();
        this.setHasStableIds(true);
        this.c = this;
    }

    @Override
    public final void a(boolean isChecked, com.c.a.b.a_2 group, int childAdapterPosition) {
        RecycledPhotoRecord item = (RecycledPhotoRecord) group.e.get(childAdapterPosition);
        if (!isChecked) {
            this.selectedPhotos.add(item);
        } else {
            this.selectedPhotos.remove(item);
        }

        int position = this.d.a(group);
        this.notifyItemChanged(position);
        if (this.listener != null) {
            this.listener.onSelectionChanged();
        }
    }

    @Override
    public final long getItemId(int position) {
        com.c.b.b.c_2 flattenItem = this.d.b(position);
        return (flattenItem.d == 2 ? "group://" + flattenItem.a : "child://" + flattenItem.a + "/" + flattenItem.b).hashCode();
    }

    /**
     * True only for view type 2. Any exception while looking up the type yields false instead of
     * propagating.
     */
    public final boolean isChildItem(int position) {
        try {
            return this.getItemViewType(position) == 2;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public final com.c.a.c.a_2 a(ViewGroup parent) {
        View childView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_recycled_photo_child, parent, false);
        return new PhotoViewHolder(childView);
    }

    @Override
    public final com.c.b.c.b_2 b(ViewGroup parent) {
        View groupView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_recycled_photo_group, parent, false);
        return new GroupViewHolder(groupView);
    }

    public interface Listener {
        void onSelectionChanged();

        void onPhotoChecked(RecycledPhotoRecord photoItem);
    }

    public final class GroupViewHolder extends com.c.b.c.b_2 {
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
            this.checkBox.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            int pos;
            if (v == this.checkBox) {
                int state = this.checkBox.getCheckState();
                if (state != 3 && state != 2) {
                    this.checkBox.setCheckState(2);
                    pos = this.getAdapterPosition();
                    com.c.b.b.c_2 flattenItem = RecycledPhotoAdapter.this.d.b(pos);
                    if (flattenItem.d == 2) {
                        com.c.b.b.a_2 group = RecycledPhotoAdapter.this.d.c(flattenItem);
                        RecycledPhotoAdapter.this.selectedPhotos.removeAll(group.e);
                        // Child rows start right after the group row.
                        ++pos;
                        RecycledPhotoAdapter.this.notifyItemRangeChanged(pos, pos + group.e.size());
                        if (RecycledPhotoAdapter.this.listener != null) {
                            RecycledPhotoAdapter.this.listener.onSelectionChanged();
                        }
                    }
                } else {
                    this.checkBox.setCheckState(1);
                    pos = this.getAdapterPosition();
                    com.c.b.b.c_2 flattenItem = RecycledPhotoAdapter.this.d.b(pos);
                    if (flattenItem.d == 2) {
                        com.c.b.b.a_2 group = RecycledPhotoAdapter.this.d.c(flattenItem);
                        RecycledPhotoAdapter.this.selectedPhotos.addAll(group.e);
                        ++pos;
                        RecycledPhotoAdapter.this.notifyItemRangeChanged(pos, pos + group.e.size());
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
        public final void a() {
            // Rotates the arrow from 360° to 180° over 300 ms. The bind code uses the same 180°
            // end angle.
            ObjectAnimator animator = ObjectAnimator.ofFloat(this.arrow, View.ROTATION, 360f, 180f);
            animator.setDuration(300L);
            animator.start();
        }

        @Override
        public final void b() {
            // Rotates the arrow back from 180° to 360° over 300 ms.
            ObjectAnimator animator = ObjectAnimator.ofFloat(this.arrow, View.ROTATION, 180f, 360f);
            animator.setDuration(300L);
            animator.start();
        }
    }

    public final class PhotoViewHolder extends com.c.a.c.a_2 {
        ImageView image;
        CheckBox checkBox;

        PhotoViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.iv_recycled_photo);
            this.checkBox = itemView.findViewById(R.id.cb_select);
            this.checkBox.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public final Checkable a() {
            return this.checkBox;
        }

        @Override
        public final void onClick(View v) {
            if (this.checkBox == v) {
                super.onClick(v);
            } else {
                if (RecycledPhotoAdapter.this.listener != null) {
                    com.c.b.b.c_2 flattenItem = RecycledPhotoAdapter.this.d.b(this.getAdapterPosition());
                    if (RecycledPhotoAdapter.this.listener != null) {
                        com.c.b.b.a_2 group = RecycledPhotoAdapter.this.d.c(flattenItem);
                        RecycledPhotoAdapter.this.listener.onPhotoChecked((RecycledPhotoRecord) group.e.get(flattenItem.b));
                    }
                }

            }
        }
    }
}
