/*
 * Animates a rocket image that rises from below the view, shakes sideways while it coasts, then
 * shoots off the top, and paints a solid trail under it. start() chains three animators through
 * rocketYProperty and rocketXProperty, whose setters move the image and ask for a redraw so
 * dispatchDraw can paint the trail at the rocket's new spot. A flight that ends on its own calls
 * RocketListener.onFlightFinished, but one cut short by stop() does not.
 */
package com.alsato.boost.phoneboost.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Property;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alsato.boost.common.R;
import com.welvelix.common.util.DensityUtils;

import java.util.Random;

/**
 * 火箭飞行动画
 */
public final class FlyingRocketView extends FrameLayout {

    /**
     * Adapter that lets ObjectAnimator drive the rocket's vertical position through the private
     * getter and setter.
     */
    static final Property<FlyingRocketView, Float> rocketYProperty = new Property<FlyingRocketView, Float>(Float.class, "rocket_y") {

        @Override
        public Float get(FlyingRocketView object) {
            return object.getRocketY();
        }

        @Override
        public void set(FlyingRocketView object, Float value) {
            object.setRocketY(value);
        }
    };

    static final Property<FlyingRocketView, Float> rocketXProperty = new Property<FlyingRocketView, Float>(Float.class, "rocket_x") {

        @Override
        public Float get(FlyingRocketView object) {
            return object.getRocketX();
        }

        @Override
        public void set(FlyingRocketView object, Float value) {
            object.setRocketX(value);
        }
    };

    /**
     * Phase lengths in milliseconds; the whole flight lasts 500 + 5000 + 100 = 5600 ms.
     */
    private static final int ANIMATION_DURATION_ACCELERATION = 500;
    private static final int ANIMATION_DURATION_COASTING = 5 * 1000;
    private static final int ANIMATION_DURATION_ACCELERATION_2 = 100;

    ImageView rocketImage;
    private Paint trailPaint;
    AnimatorSet animatorSet;
    RocketListener listener;

    /**
     * Inflates the layout straight into this frame and hides the rocket, so nothing shows before a
     * flight begins.
     */
    public FlyingRocketView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.view_phone_boosting, this);
        rocketImage = (ImageView) rootView.findViewById(R.id.iv_rocket);
        rocketImage.setVisibility(INVISIBLE);
        trailPaint = new Paint();
        trailPaint.setColor(0xffffcc3e);
    }

    public void setFlyingRocketViewListener(RocketListener listener) {
        this.listener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int originWidth = rocketImage.getWidth();
        int originHeight = rocketImage.getHeight();

        // The trail is drawn only while the rocket's bottom edge lies strictly inside the canvas
        // height, so it vanishes once the rocket has left the top.
        if (rocketImage.getVisibility() == VISIBLE &&
                rocketImage.getY() + originHeight > 0 &&
                rocketImage.getY() + originHeight < canvas.getHeight()) {
            int trailWidth = (int) (originWidth * 0.15f);
            // Centres the trail under the rocket; e.g. a 100 by 140 px rocket at x 200, y 300
            // gives a 15 px wide trail from x 242 (the halving is integer), starting at y 300 +
            // 120 = 420 and reaching the canvas bottom.
            float trailX = rocketImage.getX() + (originWidth - trailWidth) / 2;
            canvas.drawRect(trailX, rocketImage.getY() + (originHeight * 6 / 7),
                    trailX + trailWidth, canvas.getHeight(), trailPaint);
        }
        // Children are drawn after the rectangle, so the rocket image covers the top of its trail.
        super.dispatchDraw(canvas);
    }

    public void start() {
        // Posted so it runs after layout, when the view and the image report real sizes for the
        // start and end positions.
        post(new Runnable() {
            @Override
            public void run() {
                int totalHeight = getHeight();
                int widthCenter = totalHeight / 2;
                float originX = rocketImage.getX();
                int originHeight = rocketImage.getHeight();

                // First phase: the image's top edge moves from the bottom of the view up to the
                // resting point, slowing as it arrives.
                ObjectAnimator acceleration = ObjectAnimator.ofFloat(FlyingRocketView.this, rocketYProperty,
                        totalHeight, widthCenter - originHeight / 2);
                acceleration.setDuration(ANIMATION_DURATION_ACCELERATION);
                acceleration.setInterpolator(new DecelerateInterpolator());

                int coastingXMid = DensityUtils.dpToPx(FlyingRocketView.this.getContext(), 5);
                int coastingXMin = DensityUtils.dpToPx(FlyingRocketView.this.getContext(), 3);
                // Builds 50 keyframes for the coasting shake; the first and last stay at the
                // starting x, so the shake begins and ends in place.
                int coastingXTimes = 50;
                float[] xValues = new float[coastingXTimes];
                Random random = new Random();
                for (int i = 0; i < coastingXTimes; i++) {
                    if (i == 0 || i == coastingXTimes - 1) {
                        xValues[i] = originX;
                    } else {
                        // Even keyframes shift right and odd ones left by coastingXMin plus a
                        // random part below coastingXMid; at a density factor of 2 that is 6 plus
                        // 0 to 9, so 6 to 15 px.
                        xValues[i] = originX + (i % 2 == 0 ? 1 : -1) * (random.nextInt(coastingXMid) + coastingXMin);
                    }
                }
                ObjectAnimator coasting = ObjectAnimator.ofFloat(FlyingRocketView.this, rocketXProperty, xValues);
                coasting.setDuration(ANIMATION_DURATION_COASTING);
                coasting.setInterpolator(new AccelerateInterpolator());

                // It starts where the rise left the rocket, centred on half the view height.
                // It ends with the rocket's bottom edge at the top of the view, just out of sight.
                ObjectAnimator acceleration2 = ObjectAnimator.ofFloat(FlyingRocketView.this, rocketYProperty,
                        widthCenter - originHeight / 2, -rocketImage.getHeight());
                acceleration2.setDuration(ANIMATION_DURATION_ACCELERATION_2);
                acceleration2.setInterpolator(new AccelerateInterpolator());

                // Listeners are dropped before an earlier flight is ended, so its end is not
                // reported as a finished flight.
                if (animatorSet != null) {
                    animatorSet.removeAllListeners();
                    animatorSet.end();
                }
                animatorSet = new AnimatorSet();
                animatorSet.addListener(new AnimatorListenerAdapter() {

                    // Set on cancel; AnimatorSet also calls onAnimationEnd after a cancel, and
                    // this flag keeps a stopped flight from being reported as finished.
                    private boolean cancelled = false;

                    @Override
                    public void onAnimationStart(Animator animation) {
                        rocketImage.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        cancelled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!cancelled) {
                            if (listener != null) {
                                listener.onFlightFinished();
                            }
                        }
                    }
                });
                animatorSet.playSequentially(acceleration, coasting, acceleration2);
                animatorSet.start();
            }
        });
    }

    /**
     * The cancel sets the listener's flag, so onFlightFinished is not called.
     */
    public void stop() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    /**
     * Moving the image alone would not repaint this frame's trail, so a redraw of this view is
     * requested after each step.
     */
    private void setRocketY(float value) {
        rocketImage.setY(value);
        postInvalidate();
    }

    private float getRocketY() {
        return rocketImage.getY();
    }

    private void setRocketX(float value) {
        rocketImage.setX(value);
        postInvalidate();
    }

    private float getRocketX() {
        return rocketImage.getX();
    }

    /**
     * PhoneBoostingView sums these to time its meteor speed ramp to the flight.
     */
    public static int[] getAnimationDurations() {
        return new int[]{ANIMATION_DURATION_ACCELERATION, ANIMATION_DURATION_COASTING, ANIMATION_DURATION_ACCELERATION_2};
    }

    public interface RocketListener {
        void onFlightFinished();
    }

}
