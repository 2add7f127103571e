package com.android.launcher3.allapps.sectionAllApps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Its overrides only call super, so it lays out exactly as a LinearLayout.
 */
public class AllAppsCustomItemLayout extends LinearLayout {



    public AllAppsCustomItemLayout(Context context) {
        super(context);
    }

    public AllAppsCustomItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AllAppsCustomItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
