package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.android.launcher3.accessibility.WorkspaceAccessibilityDelegate;

/**
 * The home screen: pages of cells, one shown at a time; a horizontal swipe shows the next or the
 * previous one. Each page can be moved with accessibility actions.
 */
public class Workspace extends FrameLayout {
    private int currentPage = 0;
    private boolean reordering;
    private float downX;
    private float downY;
    private final int touchSlop;
    final WorkspaceAccessibilityDelegate pageAccessibilityDelegate;

    public Workspace(Context context) {
        this(context, null);
    }

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageAccessibilityDelegate = new WorkspaceAccessibilityDelegate(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** A swipe that starts on an item takes the touch from it. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && isHorizontalSwipe(ev)) {
            setCurrentPage(currentPage + (ev.getX() < downX ? 1 : -1));
        }
        return true;
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    /** Adds an empty page at the end and returns it. */
    public CellLayout addPage() {
        CellLayout page = new CellLayout(getContext(), ModelWriter.COUNT_X, ModelWriter.COUNT_Y);
        addView(page);
        return page;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setAccessibilityDelegate(pageAccessibilityDelegate);
        updateAccessibilityFlags();
    }

    public CellLayout getPage(int index) {
        return (CellLayout) getChildAt(index);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int page) {
        if (page < 0 || page >= getChildCount()) {
            return;
        }
        currentPage = page;
        updateAccessibilityFlags();
    }

    public void onStartReordering() {
        reordering = true;
    }

    public void onEndReordering() {
        reordering = false;
        currentPage = Math.min(currentPage, getChildCount() - 1);
        // Pages are bound by their index: the items of a moved page are stored at its new one.
        ModelWriter writer = Launcher.getLauncher(getContext()).modelWriter;
        for (int i = 0; i < getChildCount(); i++) {
            for (int j = 0; j < getPage(i).getChildCount(); j++) {
                ItemInfo item = (ItemInfo) getPage(i).getChildAt(j).getTag();
                if (item.screenId != i) {
                    writer.addItemToDatabase(item, item.container, i, item.cellX, item.cellY);
                }
            }
        }
    }

    public boolean isReordering() {
        return reordering;
    }

    /** Only the current page is shown and read out. */
    public void updateAccessibilityFlags() {
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            boolean current = i == currentPage;
            page.setVisibility(current ? VISIBLE : INVISIBLE);
            page.setImportantForAccessibility(current ? IMPORTANT_FOR_ACCESSIBILITY_AUTO
                    : IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    /** Pages before the first page of items (such as a feed page): none here. */
    public int numCustomPages() {
        return 0;
    }
}
