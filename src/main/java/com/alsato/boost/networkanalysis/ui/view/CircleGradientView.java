/*
 * Draws a filled circle in the primary color, surrounded by white rings. In wave mode each ring's
 * radius offset grows by one and its alpha drops by one per frame. New rings are added, the oldest
 * is removed, and onDraw invalidates itself to keep the animation going. In static mode
 * setShudWave loads three fixed rings, drawn at even spacing. alphaList and radiusList are
 * parallel lists indexed together.
 */
package com.alsato.boost.networkanalysis.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alsato.boost.res.R;
import com.welvelix.common.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class CircleGradientView extends View {
    /**
     * Alphas for the three static rings; the static branch of onDraw spaces those rings by
     * ringStep and does not read radiusList.
     */
    private static int[] ringAlphas = new int[]{10, 20, 30};
    private static int[] ringRadii = new int[]{180, 188, 196};
    private List<Integer> alphaList;
    private float baseRadius;
    private List<Integer> radiusList;
    private int maxRadius;
    private int ringStep;
    private boolean shudWave = true;
    private Paint paint;
    private int whiteColor;

    public CircleGradientView(Context context) {
        super(context);
        init(context);
    }

    public CircleGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircleGradientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);

        whiteColor = getResources().getColor(R.color.white);
        baseRadius = DensityUtils.dpToPx(context, 80.5F);
        ringStep = DensityUtils.dpToPx(context, 7.5F);
        maxRadius = DensityUtils.dpToPx(context, 205f);

        alphaList = new ArrayList<>();
        radiusList = new ArrayList<>();
        // Wave mode starts with a single ring at alpha 76 and offset 0.
        alphaList.add(76);
        radiusList.add(0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setColor(whiteColor);
        if (shudWave) {
            // Grow and fade each ring, then keep redrawing
            for (int i = 0; i < alphaList.size(); i++) {
                int alpha = alphaList.get(i);
                paint.setAlpha(alpha);
                int radius = radiusList.get(i);
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, baseRadius + radius, paint);
                // A ring stops changing once it has faded to 0 or reached maxRadius; starting at
                // alpha 76, it fades out after 76 frames.
                if (alpha > 0 && radius < maxRadius) {

                    alphaList.set(i, alpha - 1);
                    radiusList.set(i, radius + 1);
                }
            }
            // A new ring is added when the newest ring's offset equals maxRadius / ringStep in
            // integer division. Example: with maxRadius 615 px and ringStep 22 px, a new ring
            // starts once the last one reaches 27.
            if (radiusList.get(radiusList.size() - 1) == maxRadius / ringStep) {
                alphaList.add(76);
                radiusList.add(0);
            }
            // When a fourth ring exists, the oldest is removed, so the list holds three rings
            // going into the next frame.
            if (radiusList.size() >= 4) {
                radiusList.remove(0);
                alphaList.remove(0);
            }
            paint.setAlpha(255);
            paint.setColor(getResources().getColor(R.color.cleanLibColorPrimary));
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, baseRadius, paint);
            // Invalidating from onDraw asks for another frame, so the wave keeps animating for as
            // long as this mode is on.
            invalidate();
        } else {
            paint.setColor(whiteColor);
            int i = 0;
            int one = ringStep;
            while (i < alphaList.size()) {
                paint.setAlpha(alphaList.get(i));
                // Static rings sit at baseRadius plus one, two and three ringSteps.
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, baseRadius + (one * (i + 1)), paint);
                ++i;
            }
            paint.setAlpha(255);
            paint.setColor(getResources().getColor(R.color.cleanLibColorPrimary));
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, baseRadius, paint);
        }
    }

    /**
     * Resets both lists to fit the chosen mode, then requests a redraw.
     */
    public void setShudWave(boolean shudWave) {
        this.shudWave = shudWave;
        if (!shudWave) {
            alphaList.clear();
            radiusList.clear();
            for (int i = 0; i < 3; i++) {
                alphaList.add(ringAlphas[i]);
                radiusList.add(ringRadii[i]);
            }
        } else {
            alphaList.clear();
            radiusList.clear();
            alphaList.add(76);
            radiusList.add(0);
        }
        postInvalidate();
    }
}
