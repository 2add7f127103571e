/*
 * A flat horizontal progress bar drawn entirely in onDraw: a full-width track in the background
 * color, then a left-aligned fill whose width is progress/max of the view. With round corners
 * enabled, both shapes use end radii of half the height, and the fill is cut to its width by
 * clipping. Colors, the starting progress and the corner mode can come from XML attributes.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welvelix.common.ui.R;

/**
 * 水平进度条
 */
public class HorizontalProgressBar extends View {

    private Paint paint;
    private RectF rect;
    private Path path;
    private int max = 100;
    private int progress = 0;
    private boolean useRoundRect = false;
    private int progressColor;
    private int backgroundColor;

    public HorizontalProgressBar(Context context) {
        super(context);
        // rect and path are created before readAttributes, since onDraw uses them without null
        // checks.
        rect = new RectF();
        path = new Path();
        readAttributes(context, null);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        rect = new RectF();
        path = new Path();
        readAttributes(context, attrs);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        rect = new RectF();
        path = new Path();
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalProgressBar, 0, 0);
            try {
                backgroundColor = a.getColor(R.styleable.HorizontalProgressBar_hpb_colorBackground, 0x6451b0f9);
                progressColor = a.getColor(R.styleable.HorizontalProgressBar_hpb_colorProgress, 0xff3a82ba);
                // The XML progress is stored as read; the clamp in setProgress does not apply
                // here.
                progress = a.getInt(R.styleable.HorizontalProgressBar_hpb_progress, 0);
                useRoundRect = a.getBoolean(R.styleable.HorizontalProgressBar_hpb_useRoundRect, false);
            } finally {
                a.recycle();
            }
        } else {
            backgroundColor = 0x6451b0f9;
            progressColor = 0xff3a82ba;
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setMax(int max) {
        if (this.max != max) {
            // Values below 1 become 1, so the division in onDraw never uses a zero max.
            this.max = Math.max(1, max);
            invalidate();
        }
    }

    public void setProgress(int progress) {
        if (this.progress != progress) {
            // Clamped to the range from 0 to the current max, so call setMax first when raising
            // both.
            this.progress = Math.min(Math.max(0, progress), this.max);
            invalidate();
        }
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setForegroundColor(int foregroundColor) {
        this.progressColor = foregroundColor;
    }

    public void setUseRoundRect(boolean useRoundRect) {
        this.useRoundRect = useRoundRect;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // For example, a width of 200 with progress 30 of 100 gives 60 px of fill.
        int progressWidth = (int) (width * (1.0f * progress / max));

        if (useRoundRect) {
            // A radius of half the height gives fully rounded, pill-shaped ends.
            int radius = height / 2;

            paint.setColor(backgroundColor);
            rect.left = 0;
            rect.top = 0;
            rect.right = width;
            rect.bottom = height;
            canvas.drawRoundRect(rect, radius, radius, paint);

            path.reset();
            path.addRect(0, 0, progressWidth, height, Path.Direction.CW);
            // The fill is the same pill shape as the track, clipped to the first progressWidth
            // pixels. Its left end stays rounded while its right end is cut straight.
            canvas.clipPath(path);

            paint.setColor(progressColor);
            canvas.drawRoundRect(rect, radius, radius, paint);

        } else {
            paint.setColor(backgroundColor);
            canvas.drawRect(0, 0, width, height, paint);

            paint.setColor(progressColor);
            // Here the fill width stays a float instead of the truncated progressWidth.
            canvas.drawRect(0, 0, width * (1.0f * progress / max), height, paint);
        }

    }
}
