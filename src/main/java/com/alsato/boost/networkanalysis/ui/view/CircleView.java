/*
 * Draws a white, anti-aliased circle outline whose radius is half the view's width. Its center is
 * that radius across and half the height down.
 */
package com.alsato.boost.networkanalysis.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {
    private Paint paint;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleView(Context context) {
        super(context);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = this.getWidth();
        int height = this.getHeight();
        // The radius depends on the width only, so in a view shorter than it is wide the outline
        // runs past the top and bottom edges.
        int radius = width / 2;
        canvas.drawCircle((float) radius, (float) (height / 2), (float) radius, paint);
        canvas.save();
    }
}
