package com.android.launcher3;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import com.android.launcher3.accessibility.CellLayoutAccessibilityHelper;

import dcmobile.welvelix.launcher.R;

/**
 * One page of the home screen: a grid of cells, each holding at most one item.
 */
public class CellLayout extends ViewGroup {
    /** 0: a page of the home screen. */
    public int containerType = 0;
    private final int countX;
    private final int countY;
    private CellLayoutAccessibilityHelper accessibilityHelper;

    public CellLayout(Context context, int countX, int countY) {
        super(context);
        this.countX = countX;
        this.countY = countY;
    }

    public int getCountX() {
        return countX;
    }

    public int getCountY() {
        return countY;
    }

    /** Puts the view in cell (x, y). */
    public void addViewToCell(View child, int x, int y) {
        addView(child, new LayoutParams(x, y));
    }

    public boolean isOccupied(int x, int y) {
        return getChildAt(x, y) != null;
    }

    /** The view in cell (x, y), or null when the cell is empty. */
    public View getChildAt(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.cellX == x && lp.cellY == y) {
                return child;
            }
        }
        return null;
    }

    public String getEmptyCellDescription(int x, int y) {
        return getContext().getString(R.string.move_to_empty_cell, y + 1, x + 1);
    }

    /**
     * While an item is moved with accessibility, the cells are virtual views that take it.
     */
    public void enableAccessibleDrag(boolean enable) {
        accessibilityHelper = enable ? new CellLayoutAccessibilityHelper(this) : null;
        if (enable) {
            ViewCompat.setAccessibilityDelegate(this, accessibilityHelper);
        } else {
            // The move is over: the page takes back its own actions, which the home screen gave it.
            setAccessibilityDelegate(((Workspace) getParent()).pageAccessibilityDelegate);
        }
        setImportantForAccessibility(enable ? IMPORTANT_FOR_ACCESSIBILITY_YES : IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setImportantForAccessibility(enable
                    ? IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS : IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }
    }

    public CellLayoutAccessibilityHelper getAccessibilityHelper() {
        return accessibilityHelper;
    }

    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        if (accessibilityHelper != null && accessibilityHelper.dispatchHoverEvent(event)) {
            return true;
        }
        return super.dispatchHoverEvent(event);
    }

    /** The bounds of cell (x, y) in this view. */
    public void cellToRect(int x, int y, Rect out) {
        int cellWidth = getCellWidth();
        int cellHeight = getCellHeight();
        int left = getPaddingLeft() + x * cellWidth;
        int top = getPaddingTop() + y * cellHeight;
        out.set(left, top, left + cellWidth, top + cellHeight);
    }

    private int getCellWidth() {
        return Math.max(1, (getWidth() - getPaddingLeft() - getPaddingRight()) / countX);
    }

    private int getCellHeight() {
        return Math.max(1, (getHeight() - getPaddingTop() - getPaddingBottom()) / countY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int cellWidth = Math.max(1, (width - getPaddingLeft() - getPaddingRight()) / countX);
        int cellHeight = Math.max(1, (height - getPaddingTop() - getPaddingBottom()) / countY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.AT_MOST));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Rect rect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            cellToRect(lp.cellX, lp.cellY, rect);
            child.layout(rect.left, rect.top, rect.left + child.getMeasuredWidth(), rect.top + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(0, 0);
    }

    /** The cell a child sits in. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int cellX;
        public int cellY;

        public LayoutParams(int cellX, int cellY) {
            super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.cellX = cellX;
            this.cellY = cellY;
        }
    }
}
