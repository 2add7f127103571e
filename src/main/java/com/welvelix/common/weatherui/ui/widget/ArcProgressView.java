/*
 * Draws a gauge: a fixed 300-degree background arc, a second arc over it whose sweep is progress's
 * share of max, and a centered label. The constructor reads each setting from XML attributes.
 * onMeasure sizes the view as a square big enough for the label of max plus text padding and
 * strokes. onDraw paints everything with one shared Paint, resetting it between the arc and text
 * stages, and most setters store a value and invalidate so the next onDraw uses it.
 */
package com.welvelix.common.weatherui.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import dcmobile.welvelix.launcher.R;

public class ArcProgressView extends View {
    /**
     * Reused for both the arcs and the text, so each drawing stage calls reset before setting its
     * own style.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int min;
    public int max;
    public int progress;
    public int bgColor;
    public int progressBgStrokeWidth;
    public int progressColor;
    public int progressStrokeWidth;
    public int progressTextSize;
    public int progressTextColor;
    public int progressTextPadding;
    public boolean progressTextBold;
    public String placeholderText;
    /**
     * When true, onDraw shows placeholder text instead of the progress number; it is set only
     * through setFakeData, not from XML.
     */
    public boolean fakeData;

    public ArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0);
        // Attributes are read by their index in the styleable, and an attribute absent from XML
        // falls back to the second argument, so progress starts at 50 of 100 by default.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ArcProgressView, 0, 0);
        min = typedArray.getInt(1, 0);
        max = typedArray.getInt(0, 100);
        progress = typedArray.getInt(3, 50);
        bgColor = typedArray.getColor(4, 0xFF888888);
        progressBgStrokeWidth = typedArray.getDimensionPixelSize(5, getResources().getDimensionPixelSize(R.dimen.dp_10));
        progressColor = typedArray.getColor(6, 0xFFFF0000);
        progressStrokeWidth = typedArray.getDimensionPixelSize(7, getResources().getDimensionPixelSize(R.dimen.dp_4));
        progressTextPadding = typedArray.getDimensionPixelSize(10, getResources().getDimensionPixelSize(R.dimen.dp_8));
        progressTextSize = typedArray.getDimensionPixelSize(11, getResources().getDimensionPixelSize(R.dimen.sp_12));
        progressTextColor = typedArray.getColor(9, 0xFFFFFFFF);
        progressTextBold = typedArray.getBoolean(8, false);
        // Null when the attribute is absent; onDraw then falls back to a string resource.
        placeholderText = typedArray.getString(2);
        // TypedArray can be closed as an AutoCloseable from Android 12 on; older releases need
        // recycle to return it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            typedArray.close();
        } else {
            typedArray.recycle();
        }
    }

    /**
     * The larger stroke sets the inset for both arcs and the room reserved in onMeasure, so
     * neither stroke is clipped at the view edge.
     */
    private int getMaxStrokeWidth() {
        return Math.max(progressBgStrokeWidth, progressStrokeWidth);
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public String getPlaceholderText() {
        return placeholderText;
    }

    public int getProgress() {
        return progress;
    }

    public int getProgressBgStrokeWidth() {
        return progressBgStrokeWidth;
    }

    public int getProgressColor() {
        return progressColor;
    }

    public int getProgressStrokeWidth() {
        return progressStrokeWidth;
    }

    public int getProgressTextColor() {
        return progressTextColor;
    }

    public int getProgressTextPadding() {
        return progressTextPadding;
    }

    public int getProgressTextSize() {
        return progressTextSize;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centered on its path, so the arc box is inset by half the wider stroke; with
        // strokes 10 and 4 the inset is 5 px.
        float strokeWidthHalf = getMaxStrokeWidth() / 2.0f;
        canvas.save();
        // Android arcs start at 3 o'clock and sweep clockwise; rotating 120 degrees about the
        // center moves the start to about 7 o'clock, so the 300-degree sweep ends near 5 o'clock
        // and leaves a 60-degree gap at the bottom.
        canvas.rotate(120, getMeasuredWidth() / 2.0f, getMeasuredHeight() / 2.0f);
        {
            Paint paint = this.paint;
            // Clears the text settings left from the previous draw before the stroke style is set.
            paint.reset();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);

            paint.setColor(bgColor);
            paint.setStrokeWidth(progressBgStrokeWidth);
            canvas.drawArc(strokeWidthHalf, strokeWidthHalf, getMeasuredWidth() - strokeWidthHalf, getMeasuredHeight() - strokeWidthHalf, 0, 300.0f, false, paint);

            paint.setColor(progressColor);
            paint.setStrokeWidth(progressStrokeWidth);
            // Multiplying by 1.0f makes the division floating point: progress 50 with max 100
            // gives a 150-degree sweep, while integer division would give 0 for any progress below
            // max.
            float sweepAngle = 1.0f * progress / max * 300;
            canvas.drawArc(strokeWidthHalf, strokeWidthHalf, getMeasuredWidth() - strokeWidthHalf, getMeasuredHeight() - strokeWidthHalf, 0, sweepAngle, false, paint);
        }
        // Restoring before the text keeps the label upright instead of rotated 120 degrees.
        canvas.restore();

        {
            Paint paint = this.paint;
            paint.reset();
            {
                paint.setColor(progressTextColor);
                paint.setTextSize(progressTextSize);
                paint.setFakeBoldText(progressTextBold);
                String text;
                // Placeholder text takes precedence over the number whenever fakeData is set,
                // whatever progress holds.
                if (fakeData) {
                    if (placeholderText == null) {
                        text = getResources().getString(R.string.wu_placeholder);
                    } else {
                        text = placeholderText;
                    }
                } else {
                    text = String.valueOf(progress);
                }
                float textWidth = paint.measureText(text);
                Paint.FontMetrics textFontMetrics = paint.getFontMetrics();
                // The baseline is placed so the span from ascent to descent is centered
                // vertically; with ascent -30 and descent 8 the baseline sits 11 px below center,
                // putting the glyph top 19 px above it and the bottom 19 px below.
                canvas.drawText(text, (getMeasuredWidth() - textWidth) / 2.0f, (getMeasuredHeight()) / 2.0f + (textFontMetrics.descent - textFontMetrics.ascent) / 2.0f - textFontMetrics.descent, paint);
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int oldWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int oldWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An exact spec is kept as given; any other mode gets a size computed from the text and
        // stroke settings.
        float widthSize = oldWidthMode == MeasureSpec.EXACTLY ? oldWidthSize : 0;
        Paint paint = this.paint;
        if (oldWidthMode != MeasureSpec.EXACTLY) {
            paint.setTextSize(progressTextSize);
            // The label of max is measured as the width to reserve; with text 20 px wide, text
            // padding 8, stroke 10 and no view padding, the width is 20 + (8 + 10) * 2 = 56.
            float progressTextWidth = paint.measureText("" + max);
            widthSize = getPaddingStart() + getPaddingEnd() + progressTextWidth + (progressTextPadding + getMaxStrokeWidth()) * 2;
        }

        int oldHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        int oldHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        float heightSize = oldHeightMode == MeasureSpec.EXACTLY ? oldHeightSize : 0;
        if (oldHeightMode != MeasureSpec.EXACTLY) {
            paint.setTextSize(progressTextSize);
            Paint.FontMetrics textFontMetrics = paint.getFontMetrics();
            // Ascent is negative, so bottom minus ascent is the full text height from the top of
            // the tallest glyph to the lowest descender.
            float progressTextHeight = textFontMetrics.bottom - textFontMetrics.ascent;
            heightSize = getPaddingTop() + getPaddingBottom() + progressTextHeight + (progressTextPadding + getMaxStrokeWidth()) * 2;
        }

        // Both sides take the larger value so the arc is drawn in a square; an exact width smaller
        // than the computed height is therefore widened.
        int newSize = (int) Math.max(widthSize, heightSize);
        setMeasuredDimension(newSize, newSize);
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        invalidate();
    }

    public void setFakeData(boolean fakeData) {
        this.fakeData = fakeData;
        invalidate();
    }

    /**
     * Only stores the value; it takes effect in the sweep and measured size on the next draw or
     * measure pass.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setPlaceholderText(String placeholderText) {
        this.placeholderText = placeholderText;
        invalidate();
    }

    /**
     * Changes the arc sweep and, unless fakeData is set, the label, so a redraw is requested; the
     * measured size does not depend on progress.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressBgStrokeWidth(int progressBgStrokeWidth) {
        this.progressBgStrokeWidth = progressBgStrokeWidth;
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public void setProgressStrokeWidth(int progressStrokeWidth) {
        this.progressStrokeWidth = progressStrokeWidth;
        invalidate();
    }

    public void setProgressTextBold(boolean progressTextBold) {
        this.progressTextBold = progressTextBold;
        invalidate();
    }

    public void setProgressTextColor(int progressTextColor) {
        this.progressTextColor = progressTextColor;
        invalidate();
    }

    public void setProgressTextPadding(int progressTextPadding) {
        this.progressTextPadding = progressTextPadding;
        invalidate();
    }

    public void setProgressTextSize(int progressTextSize) {
        this.progressTextSize = progressTextSize;
        invalidate();
    }
}
