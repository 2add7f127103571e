/*
 * Fills the whole view with a top-to-bottom linear gradient from startColor to endColor. onDraw
 * keeps one LinearGradient and rebuilds it only when the height differs from lastHeight. setColors
 * rebuilds it at once and asks for a redraw.
 */
package com.alsato.boost.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ColorfulBgView extends View {
    private int startColor = 0xFF0000FF;
    private int endColor = 0xFFFF0000;

    private LinearGradient gradient;
    private Paint paint;

    private int lastHeight;

    public ColorfulBgView(Context context) {
        super(context);
        initPaint();
    }

    public ColorfulBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ColorfulBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        this.paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();
        // The gradient spans y 0 to the current height, so after a resize from 300 to 500 pixels
        // an old one would stop at 300, and CLAMP would paint the rest in endColor.
        if (lastHeight != height || gradient == null) {
            lastHeight = height;
            gradient = new LinearGradient(0, 0, 0, height, startColor, endColor, Shader.TileMode.CLAMP);
        }
        paint.setShader(gradient);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
    }

    public final void setColors(int startColor, int endColor) {
        // Unchanged colors keep the cached gradient and skip the redraw.
        if (this.startColor == startColor && this.endColor == endColor) {
            return;
        }
        this.startColor = startColor;
        this.endColor = endColor;
        this.gradient = new LinearGradient(0, 0, 0, getHeight(), this.startColor, this.endColor, Shader.TileMode.CLAMP);

        invalidate();
    }
}
