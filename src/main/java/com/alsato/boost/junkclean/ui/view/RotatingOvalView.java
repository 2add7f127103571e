package com.alsato.boost.junkclean.ui.view;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.welvelix.common.util.DensityUtils;

/**
 * Ring of 30 thin white ovals, each turned a further 12 degrees so they fill a full circle and
 * fade in alpha around it. The animator from JunkCleaningViewStarter writes rotation, which turns
 * the whole ring, and progress, which narrows each oval. The oval height is the center part size,
 * and onMeasure uses the measured width if no positive size was set.
 */
public final class RotatingOvalView extends View {
    private Paint paint;
    private RectF rectF;
    private int centerPartSizePx = -1;

    /**
     * Owned by JunkCleaningViewStarter and JunkCleaningView, which create, cancel and clear it.
     */
    AnimatorSet animatorSet;
    float progress = 0;
    float rotation = 0;

    public RotatingOvalView(Context context) {
        super(context);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtils.dpToPx(context, 1));
        rectF = new RectF();
    }

    public final void setCenterPartSizePx(int centerPartSize) {
        this.centerPartSizePx = centerPartSize;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        rectF.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        if (centerPartSizePx <= 0) {
            centerPartSizePx = getMeasuredWidth();
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        paint.setColor(Color.WHITE);

        // With a 480px center part and progress 0.2 the oval is 384px wide and 480px high.
        float ovalWidth = centerPartSizePx * (1 - progress);
        float ovalHeight = centerPartSizePx;
        rectF.set((width - ovalWidth) / 2, (height - ovalHeight) / 2, (width + ovalWidth) / 2, (height + ovalHeight) / 2);

        float centerX = width / 2;
        float centerY = height / 2;

        canvas.rotate(rotation, centerX, centerY);

        for (int i = 0; i < 30; i++) {
            // Falls 255, 235, ... to 35 at i = 11; from i = 12 on, 255 - 240 = 15 and below are
            // held at 20.
            int alpha = 255 - 20 * i;
            paint.setAlpha(Math.max(alpha, 20));
            canvas.rotate(12, centerX, centerY);
            canvas.drawOval(rectF, paint);
        }
    }
}
