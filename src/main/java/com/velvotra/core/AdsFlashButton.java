/*
 * Button that sweeps a diagonal white stroke band across its face, then pauses and repeats.
 * FlashEffect holds all the sweep state. onDraw draws one frame, moves the band forward by one
 * step and asks for another draw, so the animation runs itself until the band leaves the view.
 * After each pass it waits two seconds through the effect's resume runnable. Disabling the button
 * or the flash stops the drawing, and detaching cancels a pending wait.
 */
package com.velvotra.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import foundation.Logger;

import support.DisplayUtils;
import support.FlashEffect;

public class AdsFlashButton extends AppCompatButton {
    public final FlashEffect flashState;

    public AdsFlashButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        FlashEffect effect = new FlashEffect();
        this.flashState = effect;
        effect.view = this;
        Paint paint = new Paint(1);
        effect.paint = paint;
        paint.setStyle(Paint.Style.STROKE);
        effect.paint.setColor(-1);
        effect.paint.setStrokeWidth(100.0f);
        effect.path = new Path();
        Logger logger = DisplayUtils.logger;
        // The step is 8 dp in pixels, for example 22 px at density 2.75, and is at least 1 so the
        // band always moves.
        int step = (int) (context.getResources().getDisplayMetrics().density * 8.0f);
        if (step == 0) {
            step = 1;
        }
        effect.step = step;
    }

    public int getFlashColor() {
        return this.flashState.paint.getColor();
    }

    @Override
    public final void onDetachedFromWindow() {
        FlashEffect effect = this.flashState;
        View view = effect.view;
        if (view != null) {
            view.removeCallbacks(effect.resumeRunnable);
            effect.waiting = false;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        FlashEffect effect = this.flashState;
        // Nothing is drawn while the button is disabled, the flash is off, or a pause is running.
        if (effect.view.isEnabled() && effect.flashEnabled && !effect.waiting) {
            int width = effect.view.getWidth();
            int height = effect.view.getHeight();
            // When a start is pending, the first draw only places the band off the left edge and
            // begins the two-second pause.
            if (effect.startPending) {
                effect.startPending = false;
                effect.offset = -height;
                effect.waiting = true;
                effect.view.postDelayed(effect.resumeRunnable, 2000L);
                return;
            }
            effect.path.reset();
            effect.path.moveTo(effect.offset - 50, height + 50);
            effect.path.lineTo((effect.offset + height) + 50, -50.0f);
            effect.path.close();
            // Alpha rises from 0.1 to 0.3 up to the turning point, then falls back towards 0.1
            double heightValue = height;
            // For width 300 and height 100, the turning point is 0.3 × 500 − 100 = 50. Alpha is
            // 0.1 at offset −100, peaks at 0.3 at offset 50, and returns to 0.1 at offset 400,
            // which becomes paint alpha values 25 to 76.
            double turningPoint = (height * 2 + width) * 0.3 - heightValue;
            int offset = effect.offset;
            double offsetValue = offset;
            double alpha = offsetValue < turningPoint
                    ? (offset + height) / (turningPoint + heightValue) * 0.19999999999999998 + 0.1
                    : 0.3 - (offsetValue - turningPoint) / (width - turningPoint + heightValue) * 0.19999999999999998;
            effect.paint.setAlpha((int) (alpha * 255.0d));
            canvas.drawPath(effect.path, effect.paint);
            int nextOffset = effect.offset + effect.step;
            effect.offset = nextOffset;
            // The pass ends once the offset reaches width + height + 50 (450 in the example
            // above). The band is then reset off the left edge and the next pause begins.
            if (nextOffset < width + height + 50) {
                effect.view.postInvalidate();
                return;
            }
            effect.offset = -height;
            effect.waiting = true;
            effect.view.postDelayed(effect.resumeRunnable, 2000L);
        }
    }

    public void setFlashColor(int color) {
        this.flashState.paint.setColor(color);
    }

    /**
     * Invalidating right away starts or stops the sweep without waiting for another redraw.
     */
    public void setFlashEnabled(boolean enabled) {
        FlashEffect effect = this.flashState;
        effect.flashEnabled = enabled;
        View view = effect.view;
        if (view != null) {
            view.invalidate();
        }
    }
}
