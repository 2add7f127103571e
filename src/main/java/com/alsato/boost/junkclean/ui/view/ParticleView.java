/*
 * Draws 15 white dots that each start at a random angle and distance and move toward the center,
 * fading out as they go. onMeasure sets each particle's distance range from the view size and the
 * center part size, marks it active and rolls its first values. onDraw only draws while running is
 * true and schedules itself every 20 ms, so clearing running stops the loop. A particle that
 * reaches its minimum distance is rolled again by reset instead of drawn.
 */
package com.alsato.boost.junkclean.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.welvelix.common.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class ParticleView extends View {
    private List<Particle> particles;

    /**
     * Package-private so JunkCleaningView and its starter can switch the draw loop on and off.
     */
    boolean running = false;
    private int centerPartSizePx = 0;

    public ParticleView(Context context) {
        super(context);
        initParticles();
    }

    private void initParticles() {
        particles = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            particles.add(new Particle());
        }
    }

    public final void setCenterPartSizePx(int centerPartSize) {
        this.centerPartSizePx = centerPartSize;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // Particles stay inactive, and are skipped in onDraw, until a measure pass gives a
        // positive size.
        if (w > 0 && h > 0) {
            for (Particle particle : particles) {
                particle.minDistance = centerPartSizePx / 2;
                // Three quarters of the larger side, so a 1080x1920 view gives 1440px, reaching
                // past the corners.
                particle.maxDistance = (int) (Math.max(w, h) * 1.5 / 2);
                particle.active = true;
                particle.reset();
            }
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        if (!running) {
            return;
        }
        for (Particle particle : particles) {
            if (!particle.active) {
                continue;
            }

            // Speed is negative, so distance only shrinks; once it reaches the center part edge
            // the particle restarts far out.
            if (particle.distance <= particle.minDistance) {
                particle.reset();
                continue;
            }

            canvas.save();
            // Rotating about the center, then drawing at (distance, 0), places the dot at that
            // angle and distance from the middle.
            canvas.translate(canvas.getWidth() / 2, canvas.getHeight() / 2);
            canvas.rotate(particle.angle);
            canvas.drawCircle(particle.distance, 0, particle.radius, particle.paint);
            canvas.restore();

            particle.distance += particle.speed;
            particle.paint.setAlpha(particle.paint.getAlpha() + particle.alphaStep);
        }
        // About 50 frames per second for as long as running stays true.
        postInvalidateDelayed(20);
    }

    final class Particle {
        private Random random;

        /**
         * 粒子离中心的最短距离
         * particle closest distance to the center
         */
        int minDistance;
        /**
         * 粒子离中心的最长距离
         * particle farthest distance to the center
         */
        int maxDistance;

        /**
         * 粒子当前离中心的距离
         * particle current distance to the center
         */
        int distance;
        Paint paint = new Paint();
        int radius = 3;
        int speed;
        int angle;

        /**
         * 每次变化alpha的步数
         * alpha change step in each frame
         */
        int alphaStep = 0;

        boolean active = false;

        /**
         * Translucent white; reset replaces the alpha on every roll.
         */
        private int color = 0xAAFFFFFF;
        private int strokeWidth = DensityUtils.dpToPx(getContext(), 1);

        Particle() {
            paint.setColor(color);
            paint.setStrokeWidth(strokeWidth);
            random = new Random();
        }

        /**
         * Rolls size, start distance, inward speed, angle and alpha. It needs maxDistance greater
         * than minDistance, since Random.nextInt throws for a non-positive bound. The extra 30px
         * keeps distance above minDistance, so the fade step never divides by zero.
         */
        final void reset() {
            Context context = getContext();
            radius = DensityUtils.dpToPx(context, 1) + random.nextInt(DensityUtils.dpToPx(context, 5));
            distance = minDistance + random.nextInt(maxDistance - minDistance) + 30;
            speed = -(DensityUtils.dpToPx(context, 2) + random.nextInt(DensityUtils.dpToPx(context, 5)));
            angle = random.nextInt(360);

            int c = 55 + random.nextInt(200);
            paint.setAlpha(c);
            // Spreads the fade over the trip to the center: alpha 200, speed -6 and a 300px gap
            // give -1200/300 = -4 per frame, reaching 0 after 50 frames. Integer division can make
            // small products 0, so such particles never fade.
            alphaStep = -Math.abs((c * speed) / (distance - minDistance));
        }
    }
}
