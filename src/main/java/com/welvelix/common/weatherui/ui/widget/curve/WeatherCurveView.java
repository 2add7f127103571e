/*
 * Lays adapter items out in one horizontal row of child views and draws over them a smooth curve
 * through one point per item, each with a value label. setAdapter swaps the observer registered
 * with the adapter and calls refresh; populateViews rebuilds the children, stores the minimum
 * value and value range, and binds each holder. onMeasure and onLayout place the children side by
 * side, under a band curveHeight tall unless bottomCurve is set, and dispatchDraw, after the
 * children draw, maps each value into that band and draws the curve, optional points and labels.
 */
package com.welvelix.common.weatherui.ui.widget.curve;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import dcmobile.welvelix.launcher.R;

import java.util.ArrayList;
import java.util.Iterator;

import sd.AdapterObserver;
import sd.DataPoint;
import sd.ItemHolder;
import sd.SunTimeAdapter;
import sd.TimeValue;

public class WeatherCurveView extends ViewGroup {
    /**
     * Holds one ItemHolder per adapter item in index order; dispatchDraw reads it with the same
     * index as the adapter's data points, so it has to match the adapter's item count.
     */
    public final ArrayList itemViews = new ArrayList();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public CurveAdapter<?, ?> adapter;
    public AdapterObserver observer;
    public int curveHeight;
    public int curveStokeWidth;
    public int curveColor;
    public int curveTextPadding;
    public boolean showPoint;
    public int pointSize;
    public int pointColor;
    public int textSize;
    public int textColor;
    public int curveContentPadding;
    public boolean bottomCurve;
    /**
     * Vertical pixels the curve may span: curveHeight minus the label height and twice the text
     * padding, which leaves room above the highest point for its label.
     */
    public float curveScale;
    /**
     * Set together with valueRange only by populateViews from the non-null data points; a range of
     * 0 means every value was equal.
     */
    public float minValue;
    public float valueRange;
    public boolean showSunriseSunsetByHourly;

    public WeatherCurveView(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WeatherCurveView, 0, 0);
        curveHeight = typedArray.getDimensionPixelSize(3, getResources().getDimensionPixelSize(R.dimen.dp_56));
        curveStokeWidth = typedArray.getDimensionPixelSize(4, getResources().getDimensionPixelSize(R.dimen.dp_2));
        curveColor = typedArray.getColor(1, ContextCompat.getColor(context, R.color.wu_curve_hourly));
        curveTextPadding = typedArray.getDimensionPixelSize(5, getResources().getDimensionPixelSize(R.dimen.dp_4));
        showPoint = typedArray.getBoolean(8, false);
        pointSize = typedArray.getDimensionPixelSize(7, getResources().getDimensionPixelSize(R.dimen.dp_4));
        pointColor = typedArray.getColor(6, ContextCompat.getColor(context, R.color.wu_curve_hourly));
        textSize = typedArray.getDimensionPixelSize(11, getResources().getDimensionPixelSize(R.dimen.sp_14));
        textColor = typedArray.getColor(10, ContextCompat.getColor(context, R.color.wu_text));
        curveContentPadding = typedArray.getDimensionPixelSize(2, getResources().getDimensionPixelSize(R.dimen.dp_8));
        bottomCurve = typedArray.getBoolean(0, false);
        showSunriseSunsetByHourly = typedArray.getBoolean(9, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            typedArray.close();
        } else {
            typedArray.recycle();
        }
    }

    /**
     * Rebuilds every child: clears the holders, creates one holder and child view per item, then
     * scans the non-null data points for the minimum and maximum. With no adapter or no items it
     * returns right after clearing, leaving the view empty.
     */
    public static void populateViews(WeatherCurveView weatherCurveView, CurveAdapter curveAdapter) {
        ArrayList itemViews = weatherCurveView.itemViews;
        itemViews.clear();
        weatherCurveView.removeAllViews();
        if (weatherCurveView.adapter == null || weatherCurveView.adapter.items.size() == 0) {
            return;
        }
        // Min and max start from the first non-null point, so values 12, 18 and 9 end as 9 and 18
        // with a range of 9; if every point is null both stay 0.
        float minValue = 0;
        float maxValue = 0;
        boolean hasValue = false;
        for (int i = 0; i < weatherCurveView.adapter.items.size(); i++) {
            ItemHolder itemHolder = weatherCurveView.adapter.createItemHolder(weatherCurveView);
            itemViews.add(itemHolder);
            weatherCurveView.addView(itemHolder.view);
            DataPoint dataPoint = weatherCurveView.adapter.getDataPoint(i);
            if (dataPoint != null) {
                if (!hasValue) {
                    hasValue = true;
                    minValue = dataPoint.value();
                    maxValue = dataPoint.value();
                } else if (dataPoint.value() < minValue) {
                    minValue = dataPoint.value();
                }
                if (dataPoint.value() > maxValue) {
                    maxValue = dataPoint.value();
                }
            }
        }
        float textHeight = weatherCurveView.getTextHeight();
        // With curveHeight 56, text height 19 and text padding 4, the scale is 56 - 19 - 8 = 29
        // px.
        weatherCurveView.curveScale = weatherCurveView.curveHeight - textHeight - weatherCurveView.curveTextPadding * 2;
        weatherCurveView.minValue = minValue;
        weatherCurveView.valueRange = maxValue - minValue;

        // Binding runs only after every holder exists and the scale fields are set.
        for (int i = 0; i < itemViews.size(); i++) {
            curveAdapter.bind((ItemHolder) itemViews.get(i), i);
        }
        // The child count changed, so a full measure and layout pass is needed rather than only a
        // redraw.
        weatherCurveView.requestLayout();
    }

    /**
     * Sums the children's measured widths plus horizontal padding, so it is only valid after
     * onMeasure has measured them.
     */
    private int getCustomMeasuredWidth() {
        float width = 0;
        for (Iterator iterator = this.itemViews.iterator(); iterator.hasNext(); ) {
            ItemHolder holder = (ItemHolder) iterator.next();
            width += holder.view.getMeasuredWidth();
        }
        return (int) (width + getPaddingStart() + getPaddingEnd());
    }

    private float getTextHeight() {
        Paint paint = this.paint;
        paint.setTextSize(textSize);
        Paint.FontMetrics textFontMetrics = paint.getFontMetrics();
        // Ascent is negative, so this is the full height from the top of the tallest glyph to the
        // bottom of the lowest.
        return textFontMetrics.bottom - textFontMetrics.ascent;
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        // The children draw first so the curve and labels land on top of them.
        super.dispatchDraw(canvas);

        CurveAdapter<?, ?> adapter = this.adapter;
        if (adapter == null) {
            return;
        }
        ArrayList itemViews = this.itemViews;
        // Gets one entry per item, null where the item has no data point, so each point's index
        // matches its item's index.
        ArrayList points = new ArrayList();
        int itemCount = adapter.items.size();

        // draw curve
        Path path = new Path();
        {
            for (int i = 0; i < itemCount; i++) {
                DataPoint dataPoint = adapter.getDataPoint(i);
                PointF point = null;
                if (dataPoint != null) {
                    View itemView = ((ItemHolder) itemViews.get(i)).view;
                    // Values are scaled by their offset from the minimum. With min 10, range 10,
                    // value 15 and scale 29, the point rises 14.5 px.
                    float height = valueRange == 0 ? curveScale / 2 : (dataPoint.value() - minValue) / valueRange * curveScale;
                    float pointSize = (showPoint) ? this.pointSize : 0;
                    // The baseline is the view's bottom when bottomCurve is set and otherwise the
                    // bottom of the curve band; with curveHeight 56, a rise of 14.5 and points of
                    // size 4 shown, y is 37.5.
                    float y = ((bottomCurve) ? getMeasuredHeight() : curveHeight) - height - pointSize;
                    // A missing previous point breaks the curve: moveTo starts a new segment
                    // instead of joining across the gap.
                    if (i == 0 || points.get(i - 1) == null) {
                        // The first point sits at the horizontal center of its item.
                        float x = itemView.getLeft() + itemView.getMeasuredWidth() / 2.0f;
                        path.moveTo(x, y);
                        point = new PointF(x, y);
                    } else {
                        PointF preCurrentPoint = (PointF) points.get(i - 1);

                        float prePointY = preCurrentPoint.y;
                        float prePointX = ((ItemHolder) itemViews.get(i - 1)).view.getRight();
                        // Items are laid out edge to edge, so the previous item's right edge plus
                        // half this item's width is this item's center.
                        float currentPointX = itemView.getMeasuredWidth() / 2.0f + prePointX;
                        float currentPointY = y;
                        // Each control point sits halfway across its half of the gap, the first at
                        // the previous height and the second at the new one, so the curve leaves
                        // and enters each point flat; with centers 50 and 150 and a shared edge at
                        // 100, the control x values are 75 and 125.
                        float x1 = preCurrentPoint.x + (prePointX - preCurrentPoint.x) / 2.0f;
                        float y1 = prePointY;
                        float x2 = prePointX + (currentPointX - prePointX) / 2.0f;
                        float y2 = currentPointY;
                        float x3 = currentPointX;
                        float y3 = currentPointY;
                        path.cubicTo(x1, y1, x2, y2, x3, y3);
                        point = new PointF(x3, y3);
                    }
                }
                points.add(point);
            }

            // The shared paint is reset before each stage so stroke settings do not leak into the
            // filled points or the text.
            Paint paint = this.paint;

            {
                paint.reset();
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(this.curveStokeWidth);
                paint.setColor(this.curveColor);
                canvas.drawPath(path, paint);
            }
            // draw point
            if (this.showPoint) {
                paint.reset();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(this.pointColor);
                for (Iterator iterator = points.iterator(); iterator.hasNext(); ) {
                    PointF point = (PointF) iterator.next();
                    if (point == null) {
                        continue;
                    }
                    // pointSize is the circle radius, so each point is twice that wide.
                    canvas.drawCircle(point.x, point.y, (float) this.pointSize, paint);
                }
            }
        }

        // draw text
        {
            Paint paint = this.paint;
            paint.reset();
            paint.setAntiAlias(true);
            paint.setTextSize(this.textSize);
            paint.setColor(this.textColor);
            boolean isSunTimeAdapter = adapter instanceof SunTimeAdapter;
            for (int i = 0; i < itemCount; i++) {
                DataPoint dataPoint = adapter.getDataPoint(i);
                if (dataPoint != null) {
                    PointF currentPoint = (PointF) points.get(i);
                    String text;
                    // The adapter's placeholder flag replaces every label with a placeholder
                    // temperature string, ahead of the sunrise and sunset check.
                    if (adapter.placeholder) {
                        text = this.getResources().getString(R.string.wu_placeholder_temperature);
                    } else if (isSunTimeAdapter && showSunriseSunsetByHourly) {
                        long sunriseTime = ((SunTimeAdapter) adapter).getSunriseTime();
                        long sunsetTime = ((SunTimeAdapter) adapter).getSunsetTime();
                        TimeValue time = dataPoint.time;
                        // A label reads sunrise or sunset when the item's time falls in the hour
                        // starting at that event (60 * 60 * 1000 ms): with sunrise at S, times S
                        // through S + 3,599,999 match and S + 3,600,000 does not.
                        if (time.millis() >= sunriseTime && time.millis() < sunriseTime + 60 * 60 * 1000) {
                            text = this.getResources().getString(R.string.wu_sunrise);
                        } else if (time.millis() >= sunsetTime && time.millis() < sunsetTime + 60 * 60 * 1000) {
                            text = this.getResources().getString(R.string.wu_sunset);
                        } else {
                            // The cast truncates toward zero, so 23.7 shows as 23 and -0.5 as 0.
                            text = this.getResources().getString(R.string.wu_fill_temperature, (int) dataPoint.value());
                        }
                    } else {
                        text = this.getResources().getString(R.string.wu_fill_temperature, (int) dataPoint.value());
                    }
                    {
                        float textWidth = paint.measureText(text);
                        // The label is centered on its point, with its baseline twice
                        // curveTextPadding above it.
                        canvas.drawText(text, currentPoint.x - textWidth / 2.0f, currentPoint.y - this.curveTextPadding * 2, paint);
                    }
                }
            }
        }
    }

    public CurveAdapter<?, ?> getAdapter() {
        return adapter;
    }

    public int getCurveColor() {
        return curveColor;
    }

    public int getCurveContentPadding() {
        return curveContentPadding;
    }

    public int getCurveHeight() {
        return curveHeight;
    }

    public int getCurveStokeWidth() {
        return curveStokeWidth;
    }

    public int getCurveTextPadding() {
        return curveTextPadding;
    }

    public int getPointColor() {
        return pointColor;
    }

    public int getPointSize() {
        return pointSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingStart = this.getPaddingStart();
        // With bottomCurve the children start at the top padding and the curve runs along the
        // view's bottom; otherwise they start below the curve band plus curveContentPadding.
        int paddingTop = bottomCurve ? this.getPaddingTop() : this.getPaddingTop() + curveHeight + curveContentPadding;

        // Children are placed left to right, each starting where the previous one ends; the bounds
        // passed in are not used.
        for (int i = 0; i < this.getChildCount(); i++) {
            View child = this.getChildAt(i);
            int left = paddingStart;
            int top = paddingTop;
            int right = child.getMeasuredWidth() + paddingStart;
            int bottom = child.getMeasuredHeight() + paddingTop;
            child.layout(left, top, right, bottom);
            paddingStart += child.getMeasuredWidth();
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        for (Iterator iterator = this.itemViews.iterator(); iterator.hasNext(); ) {
            ItemHolder holder = (ItemHolder) iterator.next();
            // Each child is measured against this view's own specs and its layout params.
            this.measureChild(holder.view, widthMeasureSpec, heightMeasureSpec);
        }

        // The width ignores the width spec's mode and is always the sum of the item widths plus
        // padding.
        int widthSize = this.getCustomMeasuredWidth();

        int oldHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        int oldHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        float heightSize = oldHeightMode == MeasureSpec.EXACTLY ? oldHeightSize : 0;
        if (oldHeightMode != MeasureSpec.EXACTLY) {
            int itemHeight = 0;
            Iterator iterator = this.itemViews.iterator();
            while (iterator.hasNext()) {
                ItemHolder holder = (ItemHolder) iterator.next();
                if (holder.view.getMeasuredHeight() > itemHeight) {
                    itemHeight = holder.view.getMeasuredHeight();
                }
            }
            // With curveHeight 56, tallest item 80, text padding 4, content padding 8 and no view
            // padding, the height is 148.
            heightSize = this.curveHeight + itemHeight + this.getPaddingTop() + this.getPaddingBottom() + this.curveTextPadding + this.curveContentPadding;
        }
        int newWidth = widthSize;
        int newHeight = (int) heightSize;
        this.setMeasuredDimension(newWidth, newHeight);
    }

    /**
     * Clears the holders and removes this view's observer from any previous adapter before
     * registering a new one on the given adapter, then calls its refresh. The new adapter must not
     * be null, since its observers list is used directly.
     */
    public void setAdapter(CurveAdapter<?, ?> adapter) {
        itemViews.clear();
        CurveAdapter<?, ?> curveAdapter = this.adapter;
        if (curveAdapter != null) {
            AdapterObserver observer = this.observer;
            if (observer != null) {
                curveAdapter.observers.remove(observer);
            }
        }

        this.adapter = adapter;

        AdapterObserver newObserver = new AdapterObserver(this, this.adapter);
        this.observer = newObserver;
        this.adapter.observers.add(newObserver);
        this.adapter.refresh();
    }

    public void setBottomCurve(boolean bottomCurve) {
        this.bottomCurve = bottomCurve;
        requestLayout();
    }

    public void setCurveColor(int curveColor) {
        this.curveColor = curveColor;
        invalidate();
    }

    public void setCurveContentPadding(int curveContentPadding) {
        this.curveContentPadding = curveContentPadding;
        requestLayout();
    }

    /**
     * curveScale depends on curveHeight, text size and text padding, so each of those setters
     * recomputes it; minValue and valueRange stay as they are.
     */
    public void setCurveHeight(int curveHeight) {
        this.curveHeight = curveHeight;
        curveScale = this.curveHeight - getTextHeight() - curveTextPadding * 2;
        requestLayout();
    }

    public void setCurveStokeWidth(int curveStokeWidth) {
        this.curveStokeWidth = curveStokeWidth;
        invalidate();
    }

    public void setCurveTextPadding(int curveTextPadding) {
        this.curveTextPadding = curveTextPadding;
        curveScale = curveHeight - getTextHeight() - this.curveTextPadding * 2;
        requestLayout();
    }

    public void setPointColor(int pointColor) {
        this.pointColor = pointColor;
        invalidate();
    }

    public void setPointSize(int pointSize) {
        this.pointSize = pointSize;
        requestLayout();
    }

    public void setShowPoint(boolean showPoint) {
        this.showPoint = showPoint;
        // Showing points shifts each y by pointSize, so a layout pass is requested rather than
        // only a redraw.
        requestLayout();
    }

    public void setShowSunriseSunsetByHourly(boolean showSunriseSunsetByHourly) {
        this.showSunriseSunsetByHourly = showSunriseSunsetByHourly;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        curveScale = curveHeight - getTextHeight() - curveTextPadding * 2;
        requestLayout();
    }
}
