/*
 * Drives an expandable, checkable RecyclerView of junk categories (groups) and their junk items
 * (children), with the user's selection kept in the checkedItems set. Child checkbox clicks arrive
 * in onCheckChildCLick and group checkbox clicks in JunkGroupViewHolder.onClick. Both update
 * checkedItems and refresh the affected rows, whose check states the bind methods then recompute
 * from the set, and both report the whole set through the optional JunkSelectionListener. Long
 * presses on child rows are forwarded to the same listener. Check states use the codes 1 checked,
 * 2 unchecked and 3 partially checked. Item ids are derived from group and child positions, so the
 * adapter can declare stable ids.
 */
package com.alsato.boost.junkclean.ui.adapter;

import android.animation.ObjectAnimator;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.res.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alsato.boost.common.model.DigestSource;
import com.alsato.boost.junkclean.model.JunkCategory;
import com.alsato.boost.junkclean.model.item.ApkJunkItem;
import com.alsato.boost.junkclean.model.item.CacheJunkItem;
import com.alsato.boost.junkclean.model.item.JunkItem;
import com.alsato.boost.junkclean.model.item.KeyedJunkItem;
import com.alsato.boost.junkclean.model.item.MultiPathJunkItem;
import com.alsato.boost.junkclean.model.item.PathsJunkItem;
import com.alsato.boost.junkclean.model.item.ProcessJunkItem;
import com.alsato.boost.junkclean.ui.view.JunkCleanPartialCheckBox;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.view.PartialCheckBox;
import com.welvelix.common.util.UrlEncoder;
import com.thoughtbot.expandablecheckrecyclerview.CheckableChildRecyclerViewAdapter;
import com.thoughtbot.expandablecheckrecyclerview.listeners.OnCheckChildClickListener;
import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JunkExpandableAdapter extends CheckableChildRecyclerViewAdapter<JunkExpandableAdapter.JunkGroupViewHolder, JunkExpandableAdapter.JunkChildViewHolder>
        implements OnCheckChildClickListener {
    private static final ThLogger logger = ThLogger.forClass(JunkExpandableAdapter.class);

    /**
     * Optional: every place that calls it checks for null first, so the adapter also works without
     * a listener.
     */
    public JunkSelectionListener listener;
    /**
     * Stored as passed in and mutated in place, so the caller's set sees every selection change.
     * Membership depends on JunkItem equality.
     */
    public Set<JunkItem> checkedItems;

    public JunkExpandableAdapter(List<JunkCategory> junks, Set<JunkItem> checkedItems) {
        super(junks);
        // A null argument is replaced with an empty HashSet, so the later contains, add and remove
        // calls never run on null.
        if (checkedItems != null) {
            this.checkedItems = checkedItems;
        } else {
            this.checkedItems = new HashSet<>();
        }

        setChildClickListener(this);
        // RecyclerView only accepts this before observers are registered; getItemId supplies the
        // ids.
        setHasStableIds(true);
    }

    /**
     * Glide loads the icon asynchronously from the DigestSource model and shows the default
     * placeholder until it arrives. Keyed and process junk items are passed here directly, so
     * those item types are DigestSource models.
     */
    private static void loadIcon(ImageView ivIcon, DigestSource digestSource) {
        Glide.with(ivIcon.getContext()).load(digestSource)
                .apply(new RequestOptions().placeholder(R.drawable.ic_vector_default_placeholder))
                .into(ivIcon);
    }

    @Override
    public final void onCheckChildCLick(View view, boolean currentState, CheckedExpandableGroup group, int childIndex) {
        // Change checkbox state
        JunkItem originGroupItem = (JunkItem) group.getItems().get(childIndex);
        // The code treats a currentState of false as a request to select the item; true removes
        // it.
        if (!currentState) {
            checkedItems.add(originGroupItem);
        } else {
            checkedItems.remove(originGroupItem);
        }

        // Only the group header row is refreshed here, so that onBindGroupViewHolder recomputes
        // its full, partial or empty check state from checkedItems.
        int groupPosition = expandableList.getFlattenedGroupIndex(group);
        notifyItemChanged(groupPosition);

        if (listener != null) {
            listener.onCheckedItemsChanged(checkedItems);
        }
    }

    @Override
    public long getItemId(int i) {
        ExpandableListPosition listPosition = expandableList.getUnflattenedPosition(i);
        if (listPosition.type == ExpandableListPosition.GROUP) {
            return ("group://" + listPosition.groupPos).hashCode();
        } else {
            return ("child://" + listPosition.groupPos + "/" + listPosition.childPos).hashCode();
        }
    }

    @Override
    public final void onBindGroupViewHolder(JunkGroupViewHolder holder, int flatPosition, ExpandableGroup group) {
        JunkGroupViewHolder junkLevel1ViewHolder = holder;
        JunkCategory junk = (JunkCategory) group;

        // Icon
        ImageView ivIcon = junkLevel1ViewHolder.icon;
        // Category type codes 0 to 5 map to fixed header icons. An unknown code only logs, and the
        // icon the recycled holder already showed stays in place.
        switch (junk.type) {
            case 0:
                ivIcon.setImageResource(R.drawable.ic_vector_item_cache);
                break;

            case 1:
                ivIcon.setImageResource(R.drawable.ic_vector_item_ad);
                break;

            case 2:
                ivIcon.setImageResource(R.drawable.ic_vector_item_apk);
                break;

            case 3:
                ivIcon.setImageResource(R.drawable.ic_vector_item_memory);
                break;

            case 4:
                ivIcon.setImageResource(R.drawable.ic_vector_item_residual_file);
                break;

            case 5:
                ivIcon.setImageResource(R.drawable.ic_vector_item_more);
                break;

            default:
                logger.error("Unknown category when load group icon, category: " + junk.type);
                break;
        }

        // Arrow
        if (junk.totalSize > 0) {
            junkLevel1ViewHolder.arrow.setVisibility(View.VISIBLE);
            junkLevel1ViewHolder.checkBox.setEnabled(true);
        } else {
            junkLevel1ViewHolder.arrow.setVisibility(View.INVISIBLE);
            junkLevel1ViewHolder.checkBox.setEnabled(false);
        }

        // 180 degrees marks expanded and 360 collapsed. These match the end values of the expand
        // and collapse animations, so a rebind does not make the arrow jump.
        if (isGroupExpanded(group)) {
            junkLevel1ViewHolder.arrow.setRotation(180f);
        } else {
            junkLevel1ViewHolder.arrow.setRotation(360f);
        }

        // Title & Title size
        if (TextUtils.isEmpty(junk.getTitle())) {
            junkLevel1ViewHolder.title.setText("");
        } else {
            junkLevel1ViewHolder.title.setText(junk.getTitle());
        }

        junkLevel1ViewHolder.size.setText(UrlEncoder.formatFileSize(junk.totalSize));

        // Set checkbox: 1 is checked, 2 is unchecked, 3 is partially checked
        boolean isAllChecked = true;
        boolean isOneChecked = false;

        // The scan stops as soon as both a checked and an unchecked child have been seen, because
        // the result must then be partial. An empty group keeps isAllChecked true and shows as
        // checked.
        for (Object item : group.getItems()) {
            JunkItem junkItem = (JunkItem) item;
            if (!checkedItems.contains(junkItem)) {
                isAllChecked = false;
            } else {
                isOneChecked = true;
            }
            if (!isAllChecked && isOneChecked) {
                break;
            }
        }

        if (isAllChecked) {
            junkLevel1ViewHolder.checkBox.setCheckState(1);
        } else if (isOneChecked) {
            junkLevel1ViewHolder.checkBox.setCheckState(3);
        } else {
            junkLevel1ViewHolder.checkBox.setCheckState(2);
        }
    }

    @Override
    public final JunkGroupViewHolder onCreateGroupViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // attachToRoot is false because RecyclerView adds the row view itself.
        View v = inflater.inflate(R.layout.view_junk_header, viewGroup, false);
        return new JunkGroupViewHolder(v);
    }

    @Override
    public final JunkChildViewHolder onCreateCheckChildViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View v = inflater.inflate(R.layout.list_item_junk, viewGroup, false);
        return new JunkChildViewHolder(v);
    }

    @Override
    public final void onBindCheckChildViewHolder(JunkChildViewHolder holder, int flatPosition, CheckedExpandableGroup group, int i) {
        JunkChildViewHolder junkChildViewHolder = holder;
        // i is the child index within the group, not the flat position.
        JunkItem junkItem = (JunkItem) group.getItems().get(i);
        ImageView ivIcon = junkChildViewHolder.icon;

        // The icon source depends on the concrete JunkItem subtype, and the first branch that
        // matches wins.
        if (junkItem instanceof KeyedJunkItem) {
            KeyedJunkItem keyedJunkItem = (KeyedJunkItem) junkItem;
            if (keyedJunkItem.isSystemCache) {
                ivIcon.setImageResource(R.drawable.ic_vector_system_cache);
            } else {
                loadIcon(ivIcon, keyedJunkItem);
            }
        } else if (junkItem instanceof ProcessJunkItem) {
            ProcessJunkItem processJunkItem = (ProcessJunkItem) junkItem;
            if (processJunkItem.isSystemMemory) {
                ivIcon.setImageResource(R.drawable.ic_vector_system_memory);
            } else {
                loadIcon(ivIcon, processJunkItem);
            }
        } else if (junkItem instanceof PathsJunkItem) {
            ivIcon.setImageResource(R.drawable.ic_vector_ad);
        } else if (junkItem instanceof ApkJunkItem) {
            ApkJunkItem apkJunkItem = (ApkJunkItem) junkItem;
            PackageManager pm = ivIcon.getContext().getApplicationContext().getPackageManager();
            // The archive at apkPath is parsed on every bind. A null result, for example for an
            // unreadable archive, falls back to the placeholder icon.
            PackageInfo pi = pm.getPackageArchiveInfo(apkJunkItem.apkPath, PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                ApplicationInfo appInfo = pi.applicationInfo;
                // Point to the apk file so the icon can be loaded from it
                appInfo.sourceDir = apkJunkItem.apkPath;
                appInfo.publicSourceDir = apkJunkItem.apkPath;
                ivIcon.setImageDrawable(pm.getApplicationIcon(appInfo));
            } else {
                ivIcon.setImageResource(R.drawable.ic_vector_default_placeholder);
            }
        } else if (junkItem instanceof MultiPathJunkItem) {
            ivIcon.setImageResource(R.drawable.ic_vector_gallery);
        } else if (junkItem instanceof CacheJunkItem) {
            ivIcon.setImageResource(R.drawable.ic_vector_residual_file);
        } else {
            // Unmatched subtypes only log their groupId, and the recycled holder's icon stays in
            // place.
            logger.error("Unknown junkItem when load icon, junkItem category: " + junkItem.groupId);
        }

        junkChildViewHolder.title.setText(junkItem.title);

        // With no comment the subtitle is GONE rather than blank, so it takes no space in the row.
        if (!TextUtils.isEmpty(junkItem.comment)) {
            junkChildViewHolder.subTitle.setVisibility(View.VISIBLE);
            junkChildViewHolder.subTitle.setText(junkItem.comment);
        } else {
            junkChildViewHolder.subTitle.setVisibility(View.GONE);
        }

        // size is read through get() at bind time, so the value current at each rebind is shown.
        junkChildViewHolder.size.setText(UrlEncoder.formatFileSize(junkItem.size.get()));

        // Child rows only ever use states 1 and 2; the partial state applies only to group
        // headers.
        if (checkedItems.contains(junkItem)) {
            junkChildViewHolder.checkBox.setCheckState(1);
        } else {
            junkChildViewHolder.checkBox.setCheckState(2);
        }
    }

    /**
     * Set through the public listener field. Both callbacks are driven by user input on the rows.
     */
    public interface JunkSelectionListener {
        /**
         * For the item on the longClick state
         *
         * @param junkItem Item
         * @return whether the long click is consumed
         */
        boolean onChildLongClick(JunkItem junkItem);

        /**
         * If the selected item changes, please call back
         *
         * @param checkedItems Selected item
         */
        void onCheckedItemsChanged(Set<JunkItem> checkedItems);
    }

    /**
     * An inner, non-static class, so that it can read the adapter's listener and expandableList.
     */
    public final class JunkChildViewHolder extends CheckableChildViewHolder implements View.OnLongClickListener {
        ImageView icon;
        TextView title;
        TextView subTitle;
        TextView size;
        JunkCleanPartialCheckBox checkBox;

        JunkChildViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            subTitle = (TextView) itemView.findViewById(R.id.tv_sub_title);
            size = (TextView) itemView.findViewById(R.id.tv_size);
            checkBox = (JunkCleanPartialCheckBox) itemView.findViewById(R.id.pcb_state);

            // Long presses anywhere on the row go to onLongClick below.
            itemView.setOnLongClickListener(this);
        }

        @Override
        public final Checkable getCheckable() {
            return checkBox;
        }

        /**
         * Returns false when there is no listener. Group rows are not forwarded.
         */
        @Override
        public final boolean onLongClick(View v) {
            if (listener != null) {
                // The holder's flat position is mapped back to group and child indices. For
                // example, with group 0 expanded over two children, flat position 2 is child 1 of
                // group 0.
                ExpandableListPosition listPosition = JunkExpandableAdapter.this.expandableList.getUnflattenedPosition(getAdapterPosition());
                if (listPosition.type == ExpandableListPosition.GROUP) {
                    return false;
                }
                List junkItems = JunkExpandableAdapter.this.expandableList.getExpandableGroup(listPosition).getItems();
                return listener.onChildLongClick((JunkItem) junkItems.get(listPosition.childPos));
            }
            return false;
        }
    }

    /**
     * Header row. A click on its checkbox selects or clears the whole group, and any other click
     * goes to GroupViewHolder.onClick.
     */
    public final class JunkGroupViewHolder extends GroupViewHolder {
        ImageView arrow;
        ImageView icon;
        TextView title;
        TextView size;
        PartialCheckBox checkBox;

        JunkGroupViewHolder(View itemView) {
            super(itemView);

            arrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            size = (TextView) itemView.findViewById(R.id.tv_size);
            checkBox = (PartialCheckBox) itemView.findViewById(R.id.cb_select);
            // onClick receives both checkbox clicks and row clicks, and tells them apart by the
            // view passed in.
            checkBox.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            if (v == checkBox) {
                // 2 is unchecked, 3 is partially checked; any other state counts as checked
                switch (checkBox.getCheckState()) {
                    default: {
                        // The checkbox is updated directly, so the header row itself is not
                        // notified again.
                        checkBox.setCheckState(2);
                        int groupPosition = getAdapterPosition();
                        ExpandableListPosition listPosition = JunkExpandableAdapter.this.expandableList.getUnflattenedPosition(groupPosition);
                        // The mapped position must still be a group header before the group's
                        // items are looked up.
                        if (listPosition.type == ExpandableListPosition.GROUP) {
                            List items = JunkExpandableAdapter.this.expandableList.getExpandableGroup(listPosition).getItems();
                            checkedItems.removeAll(items);
                            // The children occupy the flat positions right after the header. For
                            // example, a header at position 4 with 3 children refreshes positions
                            // 5 to 7.
                            notifyItemRangeChanged(groupPosition + 1, items.size());
                            if (listener != null) {
                                listener.onCheckedItemsChanged(checkedItems);
                            }
                        }
                        break;
                    }
                    case 2:
                    case 3: {
                        // Both the unchecked and the partial state move to fully checked; addAll
                        // leaves items that are already in the set unchanged.
                        checkBox.setCheckState(1);
                        int groupPosition = getAdapterPosition();
                        ExpandableListPosition listPosition = JunkExpandableAdapter.this.expandableList.getUnflattenedPosition(groupPosition);
                        if (listPosition.type == ExpandableListPosition.GROUP) {
                            List items = JunkExpandableAdapter.this.expandableList.getExpandableGroup(listPosition).getItems();
                            checkedItems.addAll(items);
                            notifyItemRangeChanged(groupPosition + 1, items.size());
                            if (listener != null) {
                                listener.onCheckedItemsChanged(checkedItems);
                            }
                        }
                        break;
                    }

                }

            } else {
                super.onClick(v);
            }
        }

        @Override
        public final void expand() {
            // 300 ms from 360 to 180 degrees, the same end value used for isGroupExpanded() == true when binding
            // the group.
            ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(
                    arrow,
                    View.ROTATION,
                    360f, 180f);
            rotationAnim.setDuration(300).start();
        }

        @Override
        public final void collapse() {
            // The reverse of expand: 180 back to 360 degrees in 300 ms, the rotation used for a
            // collapsed group when binding.
            ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(
                    arrow,
                    View.ROTATION,
                    180f, 360f);
            rotationAnim.setDuration(300).start();
        }
    }
}
