/*
 * A FrameLayout whose measured size follows a width-to-height ratio read from XML attributes. Both
 * ratio parts start at 0 and stay 0 when the view is built in code. Each measure pass lets
 * AspectRatioHelper rewrite the incoming measure specs before the normal FrameLayout measuring
 * runs on them.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.welvelix.common.ui.R;

/**
 * 可以设置宽高比例的 FrameLayout
 */
public class AspectRatioFrameLayout extends FrameLayout {

    /**
     * Ratio parts taken from the arfl_ratioWidth and arfl_ratioHeight attributes, with 0 as the
     * default.
     */
    private int ratioWidth = 0;
    private int ratioHeight = 0;

    public AspectRatioFrameLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // A view built in code has no attributes, so both ratio parts keep their default of 0.
        if (attrs == null) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioFrameLayout);
        if (a != null) {
            ratioWidth = a.getInteger(R.styleable.AspectRatioFrameLayout_arfl_ratioWidth, 0);
            ratioHeight = a.getInteger(R.styleable.AspectRatioFrameLayout_arfl_ratioHeight, 0);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] wh = AspectRatioHelper.calculateSize(widthMeasureSpec, heightMeasureSpec, ratioWidth, ratioHeight);
        // The helper returns a two-element array: width spec, then height spec.
        super.onMeasure(wh[0], wh[1]);
    }
}
