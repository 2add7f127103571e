/*
 * An ImageView that sizes itself from a width-to-height ratio. The ratio is read from XML
 * attributes, or set through the public fields. On each measure pass, AspectRatioHelper rewrites
 * the measure specs before the normal image view measuring runs.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.welvelix.common.ui.R;

/**
 * 按照给定宽高比例显示图片
 */
public class AspectRatioImageView extends AppCompatImageView {

    /**
     * Public and writable, but changing them does not trigger a new layout by itself; the values
     * are only read in onMeasure.
     */
    public int ratioWidth = 0;
    public int ratioHeight = 0;

    public AspectRatioImageView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // A view built in code has no attributes, so the ratio stays at 0:0.
        if (attrs == null) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView);
        if (a != null) {
            ratioWidth = a.getInteger(R.styleable.AspectRatioImageView_ariv_ratioWidth, 0);
            ratioHeight = a.getInteger(R.styleable.AspectRatioImageView_ariv_ratioHeight, 0);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] wh = AspectRatioHelper.calculateSize(widthMeasureSpec, heightMeasureSpec, ratioWidth, ratioHeight);
        // The helper returns the adjusted width spec at index 0 and the height spec at index 1.
        super.onMeasure(wh[0], wh[1]);
    }
}
