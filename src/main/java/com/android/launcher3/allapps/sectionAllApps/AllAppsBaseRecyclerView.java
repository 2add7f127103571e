package com.android.launcher3.allapps.sectionAllApps;

import android.content.Context;
import android.util.AttributeSet;

import com.welvelix.common.ui.view.ThinkRecyclerView;

/**
 * Shared base of the all-apps lists. Adds nothing beyond ThinkRecyclerView's constructors.
 */
public abstract class AllAppsBaseRecyclerView extends ThinkRecyclerView {



    public AllAppsBaseRecyclerView(Context context) { super(context); }
    public AllAppsBaseRecyclerView(Context context, AttributeSet attrs) { super(context, attrs); }
    public AllAppsBaseRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

}
