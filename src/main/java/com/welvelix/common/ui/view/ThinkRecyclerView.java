package com.welvelix.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows an empty view in its place while its adapter has nothing to show,
 * and that can be made to ignore touches.
 */
public class ThinkRecyclerView extends RecyclerView {

    /** Tells whether an adapter has nothing to show, when its item count alone can't. */
    public interface EmptyChecker {
        boolean isEmpty();
    }

    /** A list that can stop its own scrolling: while it says no, touches don't scroll it. */
    public interface ScrollEnabledProvider {
        boolean isScrollEnabled();
    }

    private View emptyView;
    private EmptyChecker emptyChecker;
    private boolean interactive = true;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public ThinkRecyclerView(Context context) {
        super(context);
    }

    public ThinkRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThinkRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        updateEmptyView();
    }

    /** A null view stops the empty view from being shown. */
    public void setEmptyView(View emptyView) {
        setEmptyView(emptyView, null);
    }

    public void setEmptyView(View emptyView, EmptyChecker emptyChecker) {
        if (this.emptyView != null && emptyView == null) {
            this.emptyView.setVisibility(GONE);
            setVisibility(VISIBLE);
        }
        this.emptyView = emptyView;
        this.emptyChecker = emptyChecker;
        updateEmptyView();
    }

    public void setIsInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (!isScrollEnabledNow()) {
            return false;
        }
        return !interactive || super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!isScrollEnabledNow()) {
            return false;
        }
        return !interactive || super.onTouchEvent(e);
    }

    private boolean isScrollEnabledNow() {
        return !(this instanceof ScrollEnabledProvider) || ((ScrollEnabledProvider) this).isScrollEnabled();
    }

    private void updateEmptyView() {
        if (emptyView == null || getAdapter() == null) {
            return;
        }
        boolean empty = emptyChecker != null ? emptyChecker.isEmpty() : getAdapter().getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? GONE : VISIBLE);
    }
}
