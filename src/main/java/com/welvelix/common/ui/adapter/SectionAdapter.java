/*
 * Flattens an optional header and a list of groups, each followed by its children, into one
 * RecyclerView position space. The header takes position 0 whenever it is non-null. itemCount
 * caches the number of group and child rows; it is recomputed from getChildCount by the
 * constructor and setGroups. getItemViewType maps a position to header, group or child through
 * getItemType. onBindViewHolder subtracts the header and calls getItemPosition to recover the
 * group and child indices. Both mappings scan the groups from the start on every call.
 */
package com.welvelix.common.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组（+ Header）列表适配器抽象类。
 * <p/>
 * 列表结构：<br/>
 * - 头部项(0或1)<br/>
 * - 分组项(1)，其后是该分组的子项(n)<br/>
 *
 * @param <H>   头部项,不需要头部，可以为Void类型
 * @param <HVH> 头部项的ViewHolder
 * @param <G>   分组项类型
 * @param <GVH> 分组项ViewHolder
 * @param <CVH> 子项ViewHolder
 */
public abstract class SectionAdapter<H, HVH extends RecyclerView.ViewHolder, G, GVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {

    /**
     * Values returned by getItemType. ITEM_HEADER and ITEM_GROUP double as view types, while both
     * child kinds map to VIEW_TYPE_CHILD.
     */
    private static final int ITEM_HEADER = 1;
    private static final int ITEM_GROUP = 1 << 1;
    private static final int ITEM_FIRST_CHILD = 3;
    private static final int ITEM_CHILD = 1 << 2;

    /** 子项的ViewType */
    private static final int VIEW_TYPE_CHILD = 3;

    /** 头部项 */
    protected H header;

    /**
     * 分组项列表
     */
    private List<G> groups = new ArrayList<G>();

    /**
     * 数据项总数
     */
    private int itemCount;

    /**
     * groups is still empty here, so getChildCount is not called and the count starts at 0.
     */
    public SectionAdapter() {
        updateItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than header or group, including VIEW_TYPE_CHILD, gets a child
        // holder.
        if (viewType == ITEM_HEADER) {
            return createHeaderViewHolder(parent);
        } else if (viewType == ITEM_GROUP) {
            return createGroupViewHolder(parent);
        } else {
            return createChildViewHolder(parent);
        }
    }

    public final void setHeader(H header) {
        // Reads the old state before assigning, to choose between an insert, a change and a
        // removal notification at position 0.
        boolean headerSet = hasHeader();
        this.header = header;
        if (!hasHeader()) {
            if (headerSet) {
                notifyItemRemoved(0);
            }
        } else if (!headerSet) {  // First set
            notifyItemInserted(0);
        } else {
            notifyItemChanged(0);
        }
    }

    /**
     * Same effect as setHeader(null): a removal is notified only if a header existed.
     */
    public final void removeHeader() {
        boolean headerSet = hasHeader();
        header = null;
        if (headerSet) {
            notifyItemRemoved(0);
        }
    }

    private boolean hasHeader() {
        return header != null;
    }

    private int getHeaderCount() {
        return hasHeader() ? 1 : 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Example: with a header, position 0 binds the header and position 1 becomes itemIndex 0,
        // the first group row.
        if (position < getHeaderCount()) {
            HVH viewHolder = (HVH) holder;
            H header = this.header;
            bindHeaderViewHolder(viewHolder, header);
        } else {
            int itemIndex = toItemIndex(position);
            GroupPosition groupPosition = getItemPosition(itemIndex);
            // A childIndex of -1 marks a group row, otherwise the value indexes into that group's
            // children.
            if (groupPosition.childIndex == -1) {
                bindGroupViewHolder((GVH) holder, groupPosition.groupIndex);
            } else {
                bindChildViewHolder((CVH) holder, groupPosition.groupIndex, groupPosition.childIndex);
            }
        }
    }

    /**
     * 将position转成itemIndex
     */
    protected final int toItemIndex(int position) {
        // Example: with a header present, position 3 gives itemIndex 2; without one it gives 3.
        return position - getHeaderCount();
    }

    /**
     * 从itemIndex中获取分组位置和子项位置，如果是分组项，则返回分组位置和-1子项位置。
     * itemIndex是position-getHeaderCount()的。
     */
    protected final GroupPosition getItemPosition(int itemIndex) {
        // Trace with child counts [2, 1]. itemIndex 2: group 0 gives childIndex 1, which is below
        // 2, so the result is group 0, child 1. itemIndex 3: group 0 is passed and index reaches
        // 3, so the result is group 1, childIndex -1. An index past the end returns groupIndex
        // equal to the group count.
        GroupPosition groupPosition = new GroupPosition();
        int index = 0;
        for (G group : groups) {
            if (itemIndex == index) {
                // Group header
                groupPosition.childIndex = -1;
                return groupPosition;
            }

            index++;
            int groupChildIndex = itemIndex - index;
            int groupChildrenCount = getChildCount(group);
            groupPosition.childIndex = groupChildIndex;
            if (groupChildIndex < groupChildrenCount) {
                return groupPosition;
            }

            index += groupChildrenCount;
            groupPosition.groupIndex++;
        }
        return groupPosition;
    }

    @Override
    public int getItemCount() {
        // The cached group and child rows plus one when a header is set.
        return itemCount + getHeaderCount();
    }

    @Override
    public int getItemViewType(int position) {
        int itemType = getItemType(position);
        if (itemType == ITEM_HEADER) {
            return ITEM_HEADER;
        } else if (itemType == ITEM_GROUP) {
            return ITEM_GROUP;
        } else {
            // ITEM_FIRST_CHILD and ITEM_CHILD both return VIEW_TYPE_CHILD, so every child shares
            // one holder type.
            return VIEW_TYPE_CHILD;
        }
    }

    /**
     * 更新项目总数，在groups项改变时需要调用
     */
    private void updateItemCount() {
        // One row per group plus its children; child counts [2, 1] give 5.
        int itemCount = 0;
        for (G group : groups) {
            itemCount += 1;// group header
            itemCount += getChildCount(group);
        }
        this.itemCount = itemCount;
    }

    public final int getGroupCount() {
        return groups.size();
    }

    /**
     * Copies the elements into the adapter's own list; null leaves it empty. Only the cached count
     * is refreshed here.
     */
    public final void setGroups(List<G> groups) {
        this.groups.clear();
        if (groups != null) {
            this.groups.addAll(groups);
        }

        updateItemCount();
    }

    protected final G getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    /**
     * 求某个position对应的item类型。
     *
     * @param position 位置
     * @return ITEM_HEADER,头部项; ITEM_GROUP, 分组项; ITEM_FIRST_CHILD, 分组的第一个子项; ITEM_CHILD, 其余子项
     */
    protected final int getItemType(int position) {
        // Trace with child counts [2, 0], no header: itemIndex 0 is a group, 1 the first child, 2
        // a child, 3 the second group. itemIndex 4 matches nothing, because the empty group only
        // advances the count, and the method throws.
        int headerCount = getHeaderCount();
        // Header
        if (position < headerCount) {
            return ITEM_HEADER;
        }

        int itemIndex = position - headerCount;
        int itemCount = 0;
        for (G group : groups) {
            if (itemIndex == itemCount) {
                // Group
                return ITEM_GROUP;
            } else if (itemIndex == ++itemCount && getChildCount(group) > 0) {
                // Group first item
                return ITEM_FIRST_CHILD;
            } else {
                itemCount += getChildCount(group);
                if (itemIndex < itemCount) {
                    // Group items
                    return ITEM_CHILD;
                }
            }
        }

        throw new IllegalStateException("Could not find item type for item position " + position);
    }

    protected abstract HVH createHeaderViewHolder(ViewGroup parent);

    protected abstract GVH createGroupViewHolder(ViewGroup parent);

    protected abstract CVH createChildViewHolder(ViewGroup parent);

    protected abstract void bindHeaderViewHolder(HVH holder, H header);

    protected abstract void bindGroupViewHolder(GVH holder, int groupIndex);

    protected abstract void bindChildViewHolder(CVH holder, int groupIndex, int childIndex);

    /**
     * Must keep returning the value seen at the last setGroups, since itemCount is cached while
     * the position scans call this again.
     */
    protected abstract int getChildCount(G group);

    /**
     * Result of getItemPosition; childIndex stays -1 for group rows.
     */
    public static final class GroupPosition {
        public int groupIndex;
        public int childIndex = -1;  // 为-1时代表是分组项
    }
}
