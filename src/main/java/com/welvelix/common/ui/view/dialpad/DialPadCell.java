/*
 * Draws one dial-pad key as a custom ViewGroup with an optional title, icon and subtitle, styled
 * by a DialPadTheme. setTheme must be called before setTitle or setSubtitle, because those build
 * their TextView once from the theme's colors and typefaces. The owning pad measures each cell
 * with exact sizes. onMeasure scales the text and icon from that size, and onLayout centers the
 * title or icon and tucks the subtitle just under it. The int code set by the owner is what a
 * click reports.
 */
package com.welvelix.common.ui.view.dialpad;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public final class DialPadCell extends ViewGroup {

    private DialPadTheme theme;
    /**
     * Package-visible so DialPadView can create and attach the ImageView itself; while it is null
     * no icon is measured or laid out.
     */
    ImageView icon;
    private TextView titleView;
    private TextView subtitleView;

    private int code;

    public DialPadCell(Context context) {
        super(context);
    }

    public final void setTheme(DialPadTheme theme) {
        this.theme = theme;
        setBackgroundResource(theme.backgroundRes);
    }

    /**
     * Creates the title TextView on the first call only, and later calls just change its text; the
     * theme must already be set or reading textColor fails.
     */
    public final void setTitle(String title) {
        if (titleView == null) {
            titleView = new TextView(getContext());
            titleView.setTextColor(theme.textColor);
            Typeface cr = Typeface.create(theme.titleTypeface, Typeface.NORMAL);
            titleView.setTypeface(cr);
            titleView.setGravity(Gravity.CENTER);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleView.setLayoutParams(lp);
            addView(titleView);
        }
        titleView.setText(title);
    }

    public final void setSubtitle(String subtitle) {
        if (subtitleView == null) {
            subtitleView = new TextView(getContext());
            subtitleView.setTextColor(theme.subtitleColor);
            Typeface cr = Typeface.create(theme.subtitleTypeface, Typeface.NORMAL);
            subtitleView.setTypeface(cr);
            subtitleView.setGravity(Gravity.CENTER);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            subtitleView.setLayoutParams(lp);
            addView(subtitleView);
        }
        subtitleView.setText(subtitle);
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }

    /**
     * EXACTLY and AT_MOST both return the spec size; only UNSPECIFIED falls back to def.
     */
    private static int measureSize(int spec, int def) {
        int size = MeasureSpec.getSize(spec);
        int mode = MeasureSpec.getMode(spec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                return size;
            case MeasureSpec.AT_MOST:
                return size;
        }
        return def;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minW = getSuggestedMinimumWidth();
        int minH = getSuggestedMinimumHeight();

        int w = measureSize(widthMeasureSpec, minW);
        int h = measureSize(heightMeasureSpec, minH);

        if (titleView != null) {
            // Title text is half the cell height in pixels: a 245 px cell gets 122 px text, and
            // the subtitle below gets (int)(245 * 0.15) = 36 px.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (h * 0.5f));
            // A spec of 0 is UNSPECIFIED in both directions, so the text view reports its natural
            // size at the new text size.
            titleView.measure(0, 0);
        }
        if (icon != null) {
            // The icon is forced to half the cell in each direction, e.g. 180 x 122 px in a 360 x
            // 245 cell, and FIT_CENTER scales the image inside that box.
            icon.measure(MeasureSpec.makeMeasureSpec((int) (w * 0.5f), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) (h * 0.5f), MeasureSpec.EXACTLY));
        }
        if (subtitleView != null) {
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (h * 0.15f));
            subtitleView.measure(0, 0);
        }

        setMeasuredDimension(w, h);
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        // Bottom edge of the last laid out title or icon; the subtitle is placed below it
        int bottom = 0;
        int ph = 0;
        if (subtitleView != null) {
            // The negated half of the subtitle height lifts the title or icon so the pair sits
            // near the vertical center: a 40 px subtitle gives an offset of -20.
            ph = -(int) (subtitleView.getMeasuredHeight() / 2d);
        }
        if (titleView != null) {
            int px = (w - titleView.getMeasuredWidth()) / 2;
            int py = (h - titleView.getMeasuredHeight()) / 2 + ph;
            bottom = py + titleView.getMeasuredHeight();
            titleView.layout(px, py,
                    px + titleView.getMeasuredWidth(),
                    bottom);
        }
        if (icon != null) {
            int px = (w - icon.getMeasuredWidth()) / 2;
            int py = (h - icon.getMeasuredHeight()) / 2 + ph;
            // The icon is laid out after the title, so if a cell had both, the subtitle would
            // follow the icon's bottom.
            bottom = py + icon.getMeasuredHeight();
            icon.layout(px, py,
                    px + icon.getMeasuredWidth(),
                    bottom);
        }
        if (subtitleView != null) {
            int px = (w - subtitleView.getMeasuredWidth()) / 2;
            // The subtitle starts 30% of its own height above that bottom, so it overlaps the
            // title slightly: a 40 px subtitle under a bottom of 172 starts at 160.
            int py = bottom - (int) (subtitleView.getMeasuredHeight() * 0.3);
            subtitleView.layout(px, py,
                    px + subtitleView.getMeasuredWidth(),
                    py + subtitleView.getMeasuredHeight());
        }
    }
}
