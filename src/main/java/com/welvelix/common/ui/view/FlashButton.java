/*
 * A button that repeatedly sweeps a translucent white diagonal band across its face. onDraw works
 * as a small state machine. On the first frame it only schedules a 2 s wait. After that, each
 * frame draws the band at the current offset, moves the offset one step and asks for the next
 * frame. When the band has fully crossed the button, it schedules another 2 s wait through
 * restartRunnable. Disabling the view or the flash stops the chain of redraws.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import androidx.appcompat.widget.AppCompatButton;
import android.util.AttributeSet;

import com.welvelix.common.util.DensityUtils;

/**
 * 带有光带周期性扫过效果的按钮
 */
public class FlashButton extends AppCompatButton {

    private Path path;
    private Paint paint;
    /**
     * The distance the band moves per frame, 8 dp converted to pixels.
     */
    private int step;
    private int offset = 0;
    /**
     * While true, onDraw paints only the button itself. It is cleared by restartRunnable.
     */
    private boolean waiting = false;
    private boolean firstFrame = true;
    private boolean flashEnabled = true;
    private Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {
            // Ends the pause and asks for a redraw, which starts the next sweep.
            waiting = false;
            postInvalidate();
        }
    };

    public FlashButton(Context context) {
        super(context);
        init(context);
    }

    public FlashButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FlashButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // A 100 px stroke turns the single line in the path into a wide band.
        paint.setStrokeWidth(100);

        path = new Path();
        step = DensityUtils.dpToPx(context, 8.0f);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes any pending restart and resets the flags, so a re-attached button begins again
        // with a fresh 2 s wait.
        removeCallbacks(restartRunnable);
        waiting = false;
        firstFrame = true;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Returning here posts no further frame, so the animation stays stopped until something
        // invalidates the view again.
        if (!isEnabled() || !flashEnabled || waiting) {
            return;
        }

        int width = getWidth();
        int height = getHeight();

        if (firstFrame) {
            firstFrame = false;
            // The band starts one button-height to the left, so it enters the view from fully
            // outside it.
            offset = -height;
            waiting = true;
            postDelayed(restartRunnable, 2000);
            return;
        }

        path.reset();
        // The line rises at 45 degrees from the bottom-left to the top-right, and extends 50 px
        // beyond both edges so the thick stroke covers the corners.
        path.moveTo(offset - 50, height + 50);
        path.lineTo(offset + height + 50, -50f);
        path.close();

        // 光带在该位置之前逐渐变亮，之后逐渐变暗
        double centerX = (height * 2 + width) * 0.3 - height;
        double alpha;
        // Alpha rises from 0.1 to 0.3 up to centerX, then falls back to 0.1. Example: width 300
        // and height 100 give centerX 50. Offset -100 gives 0.1, offset 50 gives 0.3, and offset
        // 400 gives 0.3 - 0.2 * (350 / 350) = 0.1.
        if (offset < centerX) {
            alpha = (0.3 - 0.1) * ((offset + height) / (centerX + height)) + 0.1;
        } else {
            alpha = 0.3 - (0.3 - 0.1) * ((offset - centerX) / (width - centerX + height));
        }
        paint.setAlpha((int) (255 * alpha));
        canvas.drawPath(path, paint);

        offset = offset + step;

        // Once the band has passed the right edge, the offset goes back to the start and the next
        // sweep waits 2 s; otherwise the next frame is requested at once.
        if (offset >= width + height + 50) {
            offset = -height;

            waiting = true;
            postDelayed(restartRunnable, 2000);
        } else {
            postInvalidate();
        }
    }

    public void setFlashEnabled(boolean flashEnabled) {
        // Invalidating lets onDraw resume the sweep when it is enabled again.
        this.flashEnabled = flashEnabled;
        invalidate();
    }
}
