/*
 * Draws a switch: a track of two circles joined by a rectangle, a thumb whose position follows
 * progress, and a fading glow while on and not locked. Callers set the public fields directly.
 * setProgress uses postInvalidate, so it may be called off the UI thread.
 */
package com.alsato.boost.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ToggleView extends View {
    public Paint thumbPaint = new Paint();
    public Paint trackPaint;
    public boolean locked;
    public boolean on;
    public float progress;
    private Paint glowPaint;
    private int thumbColor;
    private float density;

    public ToggleView(Context context) {
        this(context, null);
    }

    public ToggleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        thumbPaint.setAntiAlias(true);
        thumbPaint.setColor(0xFFB0B0B0);
        thumbPaint.setShadowLayer(5.0f, 3.0f, 3.0f, 0x80000000);
        // A software layer is used so the thumb's shadow layer is rendered.
        setLayerType(LAYER_TYPE_SOFTWARE, thumbPaint);

        trackPaint = new Paint();
        trackPaint.setColor(0xFF868686);

        glowPaint = new Paint();
        glowPaint.setColor(0x7787D065);

        thumbColor = 0xFFB0B0B0;

        density = getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();

        if (on) {
            trackPaint.setColor(0xFF5BA547);
            thumbPaint.setColor(0xFF87D065);
        }

        // With density 2, width 100 and height 40, h2 is 20, r 10, h3 10, r2 30, x2 20 and x3 70.
        // The track then spans x 30 to 70, and the thumb centre moves from 30 to 70 as progress
        // goes from 0 to 1.
        float h2 = 10 * density;
        float r = 5 * density;

        float h3 = (h - h2) / 2.0f;
        float r2 = (w - 20 * density) / 2.0f;
        float x2 = (h / 2.0f);
        float x3 = (w - r2);

        canvas.drawCircle(r2, x2, r, trackPaint);
        canvas.drawCircle(x3, x2, r, trackPaint);
        canvas.drawRect(r2, h3, x3, h - h3, trackPaint);

        canvas.drawCircle(r2 + progress * (w - (r2 * 2)), x2, h2 / 1.2f, thumbPaint);

        if (on && !locked) {
            // The glow keeps thumbColor's RGB and scales its alpha by 1 - progress, so 255 × 0.5
            // rounds to 128.
            int alpha = Math.round((1.0f - progress) * (thumbColor >>> 24));
            glowPaint.setColor((alpha << 24) | (thumbColor & 0xFFFFFF));
            canvas.drawCircle(w / 2.0f, x2, h2 * 2 * progress, glowPaint);
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }
}
