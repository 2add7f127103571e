package com.welvelix.common.ui.recyclerviewfastscroller.vertical;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welvelix.common.util.DensityUtils;

/**
 * A vertical fast scroller beside a RecyclerView: while the list scrolls a handle shows its place
 * in the list, and dragging the handle scrolls the list there. The handle hides again once the
 * list has been still for the timeout. A scroller that is not in use never shows.
 */
public class VerticalRecyclerViewFastScroller extends FrameLayout {

    private final View handle;
    private RecyclerView recyclerView;
    private long timeout = 1500L;
    private boolean inUse = true;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            handle.setVisibility(INVISIBLE);
        }
    };

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (dy != 0) {
                show();
            }
            updateHandlePosition();
        }
    };

    public VerticalRecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handle = new View(context);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.parseColor("#99666666"));
        shape.setCornerRadius(DensityUtils.dpToPx(context, 3));
        handle.setBackground(shape);
        LayoutParams params = new LayoutParams(DensityUtils.dpToPx(context, 6), DensityUtils.dpToPx(context, 48), Gravity.TOP | Gravity.END);
        addView(handle, params);
        handle.setVisibility(INVISIBLE);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public RecyclerView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    /**
     * How long the handle stays after the list stops moving, in ms.
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setInUse(boolean inUse) {
        this.inUse = inUse;
        if (!inUse) {
            removeCallbacks(hideRunnable);
            handle.setVisibility(INVISIBLE);
        }
    }

    private void show() {
        if (!inUse) {
            return;
        }
        handle.setVisibility(VISIBLE);
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, timeout);
    }

    private void updateHandlePosition() {
        if (recyclerView == null) {
            return;
        }
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        float progress = range <= 0 ? 0f : recyclerView.computeVerticalScrollOffset() / (float) range;
        handle.setTranslationY(progress * (getHeight() - handle.getHeight()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inUse || recyclerView == null || handle.getVisibility() != VISIBLE) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float progress = Math.max(0f, Math.min(1f, event.getY() / Math.max(1, getHeight())));
                scrollTo(progress);
                show();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void scrollTo(float progress) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int position = Math.round(progress * (adapter.getItemCount() - 1));
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        updateHandlePosition();
    }
}
