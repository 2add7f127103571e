/*
 * Feeds a sectioned list with a summary header, one date title per similar-photo group and one
 * grid cell per photo. The header first shows scan progress and then, after showResult, the total
 * size, which also turns on selection controls. Selection is kept inside each PhotoGroup, while
 * this adapter holds a running count and total byte size of selected photos. The running totals
 * are recomputed by updateSelectionCount or adjusted per tap, and every change reaches the
 * listener through notifySelectionChanged. Bulk methods select all but each group's best photo,
 * clear everything, or collect the union of selections.
 */
package com.alsato.boost.similarphoto.ui.adapter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alsato.boost.common.ui.UiUtils;
import com.alsato.boost.res.R;
import com.alsato.boost.similarphoto.SimilarPhotoPrefs;
import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.PhotoItem;
import com.welvelix.common.ui.adapter.SectionAdapter;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class SimilarPhotoAdapter extends SectionAdapter {
    /**
     * While true, select icons and remove buttons are hidden and taps on photo cells are ignored;
     * showResult sets it to false.
     */
    public boolean showChecks = true;
    /**
     * Selected photo count and byte total across all groups; the photo tap handler changes them by
     * one photo at a time, so they must match the groups' selection sets.
     */
    private int selectedCount;
    private long selectedSize;
    private Activity activity;
    public SelectionListener listener;

    @Override
    protected final int getChildCount(Object group) {
        return ((PhotoGroup) group).photos.size();
    }

    @Override
    protected final void bindGroupViewHolder(RecyclerView.ViewHolder viewHolder, int groupIndex) {
        SimilarPhotoAdapter.TitleHolder vh = (SimilarPhotoAdapter.TitleHolder) viewHolder;
        PhotoGroup group = (PhotoGroup) this.getGroup(groupIndex);
        // Uses the default locale's short date for the group's first-photo time; an empty group
        // shows the date of time 0.
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
        vh.title.setText(df.format(new Date(group.getTime())));
        // The remove button is hidden whenever the select icons are.
        if (this.showChecks) {
            vh.removeButton.setVisibility(View.GONE);
        } else {
            vh.removeButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected final void bindChildViewHolder(RecyclerView.ViewHolder viewHolder, int groupIndex, int childIndex) {
        PhotoHolder vh = (PhotoHolder) viewHolder;
        PhotoGroup group = (PhotoGroup) this.getGroup(groupIndex);
        PhotoItem photo = group.photos.get(childIndex);
        // The photo's in-memory bitmap is the placeholder while Glide loads the full file.
        Glide.with(activity).load(photo.file).apply((new RequestOptions()).placeholder(new BitmapDrawable(activity.getResources(), photo.bitmap))).into((vh.image));

        if (showChecks) {
            vh.selectIcon.setVisibility(View.GONE);
        } else {
            if (group.isSelected(photo)) {
                vh.selectIcon.setImageResource(R.drawable.ic_menu_checked);
            } else {
                vh.selectIcon.setImageResource(R.drawable.ic_similar_photo_unchecked);
            }
            vh.selectIcon.setVisibility(View.VISIBLE);
        }

        // Identity comparison with getBestPhoto; no cell is flagged when that returns null.
        if (group.getBestPhoto() == photo) {
            vh.bestFlag.setVisibility(View.VISIBLE);
        } else {
            vh.bestFlag.setVisibility(View.GONE);
        }

        // Debug text is read from preferences on every bind, so switching it on shows it after the
        // next rebind.
        if (SimilarPhotoPrefs.isDebugInfoShown(this.activity)) {
            vh.debugText.setText(photo.describe());
            vh.debugText.setVisibility(View.VISIBLE);
        } else {
            vh.debugText.setVisibility(View.GONE);
        }

    }

    @Override
    protected final void bindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, Object header) {
        SimilarPhotoAdapter.HeaderHolder vh = (SimilarPhotoAdapter.HeaderHolder) viewHolder;
        HeaderInfo headerInfo = (HeaderInfo) header;
        // During scanning the number is shown with a "%" unit; afterwards the formatter's pair
        // supplies the number as first and the unit as second.
        if (headerInfo.scanning) {
            vh.sizeText.setText(String.valueOf(headerInfo.scannedCount));
            vh.sizeUnitText.setText("%");
            vh.statusText.setText(R.string.scanning);
        } else {
            Pair fileSizeData = UiUtils.formatFileSize(headerInfo.totalSize);
            vh.sizeText.setText((CharSequence) fileSizeData.first);
            vh.sizeUnitText.setText((CharSequence) fileSizeData.second);
            vh.statusText.setText(R.string.photos_totally);
        }

    }

    @Override
    protected final RecyclerView.ViewHolder createChildViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_similar_photo, parent, false);
        return new PhotoHolder(v);
    }

    @Override
    protected final RecyclerView.ViewHolder createGroupViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_similar_photo_group, parent, false);
        return new TitleHolder(v);
    }

    @Override
    protected final RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_similar_photos_items_header, parent, false);
        return new HeaderHolder(v);
    }

    /**
     * The list starts with a scanning header at 0 until showResult replaces it.
     */
    public SimilarPhotoAdapter(Activity activity) {
        this.selectedCount = 0;
        this.selectedSize = 0;
        this.activity = activity;
        this.setHasStableIds(true);
        HeaderInfo headerData = new HeaderInfo();
        headerData.scanning = true;
        headerData.scannedCount = 0;
        this.setHeader(headerData);
    }

    /**
     * Counts are only recomputed after results are shown, since selections have no effect on
     * screen before that.
     */
    public final void setGroups2(List<PhotoGroup> groups) {
        this.setGroups(groups);
        if (!this.showChecks) {
            this.updateSelectionCount();
        }

    }

    /**
     * A new HeaderInfo is set rather than changing the old one, then selection controls are
     * enabled.
     */
    public final void showResult(long totalSize) {
        HeaderInfo headerData = new HeaderInfo();
        headerData.scanning = false;
        headerData.totalSize = totalSize;
        this.setHeader(headerData);
        this.showChecks = false;
    }

    /**
     * True only for item types 3 and 4.
     */
    public final boolean isPhotoItem(int position) {
        int itemType = this.getItemType(position);
        return itemType == 3 || itemType == 4;
    }

    /**
     * Selects every photo of each group except its best one and then recomputes the totals.
     */
    public final void getItemCount2() {
        int groupCount = this.getGroupCount();

        for (int i = 0; i < groupCount; ++i) {
            PhotoGroup group = ((PhotoGroup) this.getGroup(i));
            group.clearSelection();
            List<PhotoItem> photos = group.photos;
            group.selectedPhotos.addAll(photos);
            // When getBestPhoto returns null, null is removed, which leaves a HashSet unchanged,
            // so every photo in that group stays selected.
            group.deselectPhoto(group.getBestPhoto());
        }

        this.updateSelectionCount();
    }

    /**
     * Clears every group's selection and zeroes the totals directly instead of recounting.
     */
    public final void getHeaderCount() {
        int groupCount = this.getGroupCount();
        int i = 0;

        for (int i1 = groupCount; i < i1; ++i) {
            PhotoGroup group = (PhotoGroup) this.getGroup(i);
            group.clearSelection();
        }

        this.selectedCount = 0;
        this.selectedSize = 0;
        this.notifySelectionChanged();
    }

    /**
     * Returns a new set holding the union of all groups' selections; changing it does not alter
     * any group.
     */
    public final Set<PhotoItem> updateItemCount() {
        Set<PhotoItem> selectedPhotos = new HashSet<>();
        int groupCount = this.getGroupCount();

        for (int i = 0; i < groupCount; ++i) {
            PhotoGroup group = (PhotoGroup) this.getGroup(i);
            selectedPhotos.addAll(group.selectedPhotos);
        }

        return selectedPhotos;
    }

    /**
     * Returns the group's own selection set, so changes made through it change the group.
     */
    public final Set<PhotoItem> getGroupSelection(int groupIndex) {
        PhotoGroup group = (PhotoGroup) this.getGroup(groupIndex);
        return group.selectedPhotos;
    }

    /**
     * Rebuilds both totals from scratch. For example, groups selecting {2 MB} and {1 MB, 3 MB}
     * give a count of 3 and a size of 6 MB.
     */
    public final void updateSelectionCount() {
        this.selectedCount = 0;
        this.selectedSize = 0;

        int groupCount = this.getGroupCount();
        for (int i = 0; i < groupCount; ++i) {
            PhotoGroup group = (PhotoGroup) this.getGroup(i);
            Set selection = group.selectedPhotos;
            Iterator iterator = selection.iterator();

            while (iterator.hasNext()) {
                PhotoItem photo = (PhotoItem) iterator.next();
                this.selectedSize += photo.size;
            }

            this.selectedCount += selection.size();
        }

        this.notifySelectionChanged();
    }

    private void notifySelectionChanged() {
        if (this.listener != null) {
            this.listener.onSummaryChanged(this.selectedCount, this.selectedSize);
        }

    }

    @Override
    public final long getItemId(int position) {
        // The header has one fixed id; a group title uses its name's hash and a photo uses its
        // file path's hash, so ids follow content rather than position.
        if (this.getItemType(position) == 1) {
            return "Header".hashCode();
        } else {
            int dataPosition1 = this.toItemIndex(position);
            SectionAdapter.GroupPosition groupPosition = this.getItemPosition(dataPosition1);
            PhotoGroup group = (PhotoGroup) this.getGroup(groupPosition.groupIndex);
            return groupPosition.childIndex < 0 ? group.name.hashCode() : group.photos.get(groupPosition.childIndex).file.getAbsolutePath().hashCode();
        }
    }

    final class HeaderHolder extends RecyclerView.ViewHolder {
        TextView sizeText;
        TextView sizeUnitText;
        TextView statusText;

        HeaderHolder(View itemView) {
            super(itemView);
            this.sizeText = itemView.findViewById(R.id.tv_size);
            this.sizeUnitText = itemView.findViewById(R.id.tv_size_unit);
            this.statusText = itemView.findViewById(R.id.tv_status);
        }
    }

    /**
     * Grid cell for one photo; the select icon toggles selection and a tap elsewhere reports the
     * cell to the listener once results are shown.
     */
    final class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        ImageView selectIcon;
        ImageView bestFlag;
        TextView debugText;

        PhotoHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.iv_photo);
            this.selectIcon = itemView.findViewById(R.id.iv_select);
            this.bestFlag = itemView.findViewById(R.id.iv_flag_best);
            this.debugText = itemView.findViewById(R.id.tv_debug);
            this.selectIcon.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // Maps the adapter position to a data index and then to group and child indexes before
            // touching any photo.
            if (v == this.selectIcon) {
                int dataPosition = SimilarPhotoAdapter.this.toItemIndex(this.getAdapterPosition());
                SectionAdapter.GroupPosition groupPosition = SimilarPhotoAdapter.this.getItemPosition(dataPosition);
                PhotoGroup group = (PhotoGroup) SimilarPhotoAdapter.this.getGroup(groupPosition.groupIndex);
                // A negative child index means a title row, so the check keeps the toggle to real
                // photo cells that are still in range.
                if (group != null && groupPosition.childIndex >= 0 && groupPosition.childIndex < group.photos.size()) {
                    PhotoItem photo = group.photos.get(groupPosition.childIndex);
                    if (group.isSelected(photo)) {
                        group.deselectPhoto(photo);
                        --SimilarPhotoAdapter.this.selectedCount;
                        SimilarPhotoAdapter.this.selectedSize -= photo.size;
                    } else {
                        group.selectPhoto(photo);
                        ++SimilarPhotoAdapter.this.selectedCount;
                        SimilarPhotoAdapter.this.selectedSize += photo.size;
                    }

                    // A full rebind refreshes every icon; the listener then gets the running
                    // totals already adjusted above.
                    SimilarPhotoAdapter.this.notifyDataSetChanged();
                    SimilarPhotoAdapter.this.notifySelectionChanged();
                }
            } else if (!SimilarPhotoAdapter.this.showChecks) {
                // Taps on a photo cell count only after results are shown.
                int dataPosition = SimilarPhotoAdapter.this.toItemIndex(this.getAdapterPosition());
                SectionAdapter.GroupPosition groupPosition = SimilarPhotoAdapter.this.getItemPosition(dataPosition);
                PhotoGroup group = (PhotoGroup) SimilarPhotoAdapter.this.getGroup(groupPosition.groupIndex);
                if (group != null && groupPosition.childIndex >= 0 && groupPosition.childIndex < group.photos.size()) {
                    group.photos.get(groupPosition.childIndex);
                    if (SimilarPhotoAdapter.this.listener != null) {
                        // The child index is passed as the first argument together with the group.
                        SimilarPhotoAdapter.this.listener.onGroupClick(groupPosition.childIndex, group);
                    }
                }
            }

        }
    }

    final class TitleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        View removeButton;

        TitleHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.tv_title);
            this.removeButton = itemView.findViewById(R.id.btn_remove_selected);
            this.removeButton.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // The remove button reports this title's group index and group to the listener's
            // onPhotoClick.
            if (v == this.removeButton) {
                int dataPosition = SimilarPhotoAdapter.this.toItemIndex(this.getAdapterPosition());
                SectionAdapter.GroupPosition groupPosition = SimilarPhotoAdapter.this.getItemPosition(dataPosition);
                PhotoGroup group = (PhotoGroup) SimilarPhotoAdapter.this.getGroup(groupPosition.groupIndex);
                if (group != null && SimilarPhotoAdapter.this.listener != null) {
                    SimilarPhotoAdapter.this.listener.onPhotoClick(groupPosition.groupIndex, group);
                }
            }


        }
    }

    /**
     * Header data: scanning chooses between the progress number and the formatted total size.
     */
    public final class HeaderInfo {
        public boolean scanning;
        public int scannedCount;
        long totalSize;
    }

    /**
     * Receives running selection totals and clicks on photo cells and on group remove buttons.
     */
    public interface SelectionListener {
        void onSummaryChanged(int count, long size);

        void onGroupClick(int groupIndex, PhotoGroup group);

        void onPhotoClick(int groupIndex, PhotoGroup group);
    }
}
