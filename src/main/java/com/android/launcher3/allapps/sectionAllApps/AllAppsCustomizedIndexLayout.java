package com.android.launcher3.allapps.sectionAllApps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvelix.common.ThLogger;

import dcmobile.welvelix.launcher.R;

import java.util.List;

/**
 * Vertical section index. A touch selects the child row under the finger and reports that section
 * to the listener.
 */
public class AllAppsCustomizedIndexLayout extends LinearLayout {

    private static final ThLogger LOG = ThLogger.getLogger("AllAppsCustomizedIndexLayout");

    int textSize;
    int iconSize;
    private int measuredWidth;
    private int measuredHeight;
    private OnSectionSelectedListener scrollListener;
    private Rect hitRect;

    public AllAppsCustomizedIndexLayout(Context context) {
        super(context);
        init();
    }

    public AllAppsCustomizedIndexLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        hitRect = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredHeight = getMeasuredHeight();
        measuredWidth = getMeasuredWidth();

    }

    /**
     * Size per entry is (measuredHeight - 20) / count, icons get 85% of it, and the caps are 50
     * and 43. A height of 620 with 20 entries gives text 30 and icon 25. When the view is
     * unmeasured or the list is empty, the caps are used.
     */
    private void setTextSize(int size) {
        if (measuredHeight == 0 || size == 0) {

            textSize = 50;
            iconSize = 43;
        } else {
            textSize = (measuredHeight - 20) / size;

            iconSize = (int) (textSize * 0.85);
            if (textSize > 50) {
                textSize = 50;
            }
            if (iconSize > 43) {
                iconSize = 43;
            }
        }
    }

    /**
     * Rebuilds all children. Sizes depend on the last measured height, so calling this before
     * measurement yields the default sizes.
     */
    public void setData(List<String> data) {
        removeAllViews();
        setTextSize(data.size());
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(textSize, textSize);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        for (int k = 0; k < data.size(); k++) {
            TextView childView = new TextView(getContext());
            if (data.get(k).equals("\u2299")) {
                Drawable drawable = getResources().getDrawable(R.drawable.fm);
                drawable.setBounds(0, 0, iconSize, iconSize);
                childView.setCompoundDrawables(null, drawable, null, null);
                addView(childView, iconParams);

            } else {
                childView.setGravity(Gravity.CENTER);

                final int newTextSize = (int) (textSize * 0.6);
                childView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
                childView.setText(data.get(k));
                addView(childView, textParams);
            }
        }
    }

    /**
     * Restores an icon row to iconSize, or a text row to opaque white.
     */
    private void onSectionScaleToNormal(TextView view) {
        Drawable[] drawables = view.getCompoundDrawables();
        if (drawables[1] != null) {
            Drawable drawable = getResources().getDrawable(R.drawable.fm);
            drawable.setBounds(0, 0, iconSize, iconSize);
            view.setCompoundDrawables(null, drawable, null, null);
        } else {
            view.setTextColor(Color.parseColor("#FFFFFFFF"));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int event_action = event.getAction();
        int actionX = (int) event.getX();
        int actionY = (int) event.getY();
        for (int k = 0; k < getChildCount(); k++) {
            View child = getChildAt(k);
            child.getHitRect(hitRect);
            int centerX = (hitRect.left + hitRect.right) / 2;
            if (hitRect.contains(centerX, actionY)) {
                LOG.debug("Does Hit Index at child: " + k);
                TextView textView = (TextView) child;
                onSectionScaleToNormal(textView);
                if (scrollListener != null) {
                    CharSequence sectionToTransfer = textView.getText();
                    if (TextUtils.isEmpty(sectionToTransfer)) {
                        sectionToTransfer = "\u2299";
                    }
                    scrollListener.onSectionSelected(sectionToTransfer.toString());
                }
            }
        }
        return true;
    }

    public void setOnScrollListener(OnSectionSelectedListener onScrollListener) {
        scrollListener = onScrollListener;
    }

    public static RectF getScreenRect(View view) {
        int[] coordinates = new int[2];
        view.getLocationOnScreen(coordinates);
        RectF rectF = new RectF(
                coordinates[0],
                coordinates[1],
                coordinates[0] + view.getMeasuredWidth(),
                coordinates[1] + view.getMeasuredHeight());
        return rectF;
    }

    public interface OnSectionSelectedListener {
        void onSectionSelected(String index);
    }
}
