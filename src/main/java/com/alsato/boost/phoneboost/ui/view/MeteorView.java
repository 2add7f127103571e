/*
 * Draws twenty faint white streaks that fall down the view in a self-repeating redraw loop while
 * running is true. Each streak moves down meteorSpeed pixels per frame and is placed again at
 * random once it passes the bottom; meteorSpeedProperty lets an animator change that speed while
 * the loop runs. onMeasure must give the streaks their bounds before any of them is drawn.
 */
package com.alsato.boost.phoneboost.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Property;
import android.view.View;

import com.welvelix.common.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 加速时显示的流星动画
 */
public final class MeteorView extends View {

    public static final Property<MeteorView, Integer> meteorSpeedProperty = new Property<MeteorView, Integer>(Integer.class, "meteor_speed") {

        @Override
        public Integer get(MeteorView object) {
            return object.getMeteorSpeed();
        }

        @Override
        public void set(MeteorView object, Integer value) {
            object.setMeteorSpeed(value);
        }
    };

    private List<Meteor> meteors;

    boolean running = false;

    /**
     * Pixels each streak moves per frame; field initialisers run after super(context), so
     * getContext() is already set here.
     */
    private int meteorSpeed = DensityUtils.dpToPx(getContext(), 10);

    public MeteorView(Context context) {
        super(context);
        initMeteors();
    }

    private void initMeteors() {
        meteors = new ArrayList<>();
        int max = 20;
        Meteor meteor;
        for (int i = 0; i < max; i++) {
            meteor = new Meteor();
            meteors.add(meteor);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Streaks stay unready until the view has a positive size, since reset() passes the bounds
        // to Random.nextInt, which rejects a bound of zero.
        if (width > 0 && height > 0) {
            for (Meteor meteor : meteors) {
                meteor.ready = true;
                meteor.boundWidth = width;
                meteor.boundHeight = height;
                meteor.reset();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!running) {
            return;
        }

        for (Meteor meteor : meteors) {
            if (meteor.ready) {
                // Each streak is a vertical line from its y down by trailLength; it then moves
                // down for the next frame.
                canvas.drawLine(meteor.x, meteor.y, meteor.x, meteor.y + meteor.trailLength, meteor.paint);
                meteor.y += meteorSpeed;
                if (meteor.x > meteor.boundWidth || meteor.y > meteor.boundHeight) {
                    meteor.reset();
                }
            }
        }

        // Schedules the next frame about 10 ms later; after stop() the early return skips this
        // call, which ends the loop.
        postInvalidateDelayed(10);
    }

    public void start() {
        post(new Runnable() {
            @Override
            public void run() {
                running = true;
                invalidate();
            }
        });
    }

    public void stop() {
        running = false;
    }

    public final void setMeteorSpeed(int speed) {
        meteorSpeed = speed;
    }

    public final int getMeteorSpeed() {
        return meteorSpeed;
    }

    final class Meteor {
        int x;
        int y;
        Paint paint = new Paint();
        int trailLength = 0;
        int boundWidth;
        int boundHeight;
        boolean ready = false;
        private Random random;
        private int strokeWidth = DensityUtils.dpToPx(getContext(), 2);

        Meteor() {
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(strokeWidth);
            random = new Random();
        }

        /**
         * Picks a random spot inside the bounds, a length of 40 dp plus up to just under 15 dp
         * more, and an alpha from 50 to 169.
         */
        void reset() {
            x = random.nextInt(boundWidth);
            y = random.nextInt(boundHeight);
            trailLength = DensityUtils.dpToPx(getContext(), 40) + random.nextInt(DensityUtils.dpToPx(getContext(), 15));
            paint.setAlpha(50 + random.nextInt(120));
        }
    }

}
