package com.android.launcher3.allapps.sectionAllApps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.android.launcher3.DeviceProfile;
import com.welvelix.common.ui.view.ThinkRecyclerView;

public class AllAppsCustomizedRecyclerView
        extends AllAppsBaseRecyclerView implements ThinkRecyclerView.ScrollEnabledProvider {


    /**
     * Every shorter constructor chains here. defStyleRes is not passed on.
     */
    public AllAppsCustomizedRecyclerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    public SectionedAppsList apps;
    public boolean scrollEnabled = true;

    public AllAppsCustomizedRecyclerView(Context context) {
        this(context, null);
    }

    public AllAppsCustomizedRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAppsCustomizedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }



    @Override
    public boolean isScrollEnabled() {
        return scrollEnabled;
    }


    public void setApps(SectionedAppsList domain) {
        apps = domain;
    }

    /**
     * Pool sizes per view type, matching AllAppsSectionAdapter: type 64 keeps one view, and type
     * 1024 keeps one more than the rows that fit. Height 1800 with cells of 300 keeps 7.
     */
    public final void setNumAppsPerRow(DeviceProfile grid) {
        RecycledViewPool pool = getRecycledViewPool();
        int numRows = (int) Math.ceil((float) grid.availableHeightPx / grid.allAppsCellHeightPx);
        pool.setMaxRecycledViews(64, 1);
        pool.setMaxRecycledViews(1024, numRows + 1);
    }

    /**
     * Adapter positions of the first and last visible items. Requires a LinearLayoutManager,
     * otherwise the cast throws.
     */
    public Pair<Integer, Integer> getCurrentIndexOffsets() {
        return new Pair<>(((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition()
                , ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition()
        );
    }


    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * Left empty, so the superclass size-change handling never runs.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = super.onInterceptTouchEvent(ev);
        return result;
    }
}
