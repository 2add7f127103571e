/*
 * Lets rows be swiped sideways with no drag directions and passes each swiped adapter position to
 * a SwipeListener. NotificationCleanAdapter implements that listener and turns the position into a
 * notification or guide action.
 */
package com.alsato.boost.notificationclean.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.welvelix.common.ThLogger;

public class NotificationSwipeCallback extends ItemTouchHelper.Callback {
    private static final ThLogger logger = ThLogger.forClass(NotificationSwipeCallback.class);

    public interface SwipeListener {
        void onItemSwiped(int position);
    }

    /**
     * Receives every swiped position and is fixed at construction.
     */
    private final SwipeListener listener;

    public NotificationSwipeCallback(SwipeListener listener) {
        super();
        this.listener = listener;
    }

    // No drag, swipe towards start or end
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        logger.debug("=> getMovementFlags");
        return makeMovementFlags(0, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Both enable checks return ItemTouchHelper's defaults unchanged.
        boolean enabled = super.isLongPressDragEnabled();
        return enabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        boolean enabled = super.isItemViewSwipeEnabled();
        return enabled;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        logger.debug("=> onMove");
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();

        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        logger.debug("=> onSwiped");
        // The adapter position is passed on as is, and the direction in i is ignored, so swipes
        // toward the start and toward the end act the same.
        int pos = viewHolder.getAdapterPosition();
        listener.onItemSwiped(pos);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }
}
