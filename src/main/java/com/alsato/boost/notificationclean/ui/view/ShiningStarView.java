/*
 * Draws eight copies of a star bitmap, each with its own position, size, scale and alpha. Stars
 * start at fixed pixel positions and move in onMeasure to fractions of the measured width and
 * height. Each is drawn scaled about its centre, with scale and alpha written from outside, as
 * ShiningStarStarter does.
 */
package com.alsato.boost.notificationclean.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.alsato.boost.res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ShiningStarView 星星闪动的动画
 */
public class ShiningStarView extends View {
    /**
     * Each row is x, y and size in pixels. x and y apply until the first positive measurement;
     * size is kept after that.
     */
    private static final int[][] STAR_BOUNDS = {
            {120, 80, 66}, {240, 160, 50}, {120, 240, 45}, {360, 420, 66},
            {120, 400, 90}, {360, 100, 66}, {500, 160, 90}, {400, 240, 100}
    };
    /**
     * Rows give x and y as fractions of width and height. There must be at least as many rows as
     * stars, because onMeasure indexes this table by star position.
     */
    private static final float[][] STAR_RATIOS = {
            {0.1f, 0.2f, 66f}, {0.2f, 0.4f, 50f}, {0.3f, 0.7f, 45f}, {0.4f, 0.3f, 66f},
            {0.65f, 0.65f, 90f}, {0.5f, 0.5f, 66f}, {0.8f, 0.3f, 90f}, {0.75f, 0.8f, 100f}
    };
    private Bitmap starBitmap;
    List<Star> stars;
    Paint paint;
    public ValueAnimator shineAnimator;
    private Rect bounds;

    public ShiningStarView(Context context) {
        super(context);
        init();
    }

    public ShiningStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShiningStarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        if (w <= 0 || h <= 0) {
            return;
        }

        for (int i = 0; i < stars.size(); i++) {
            Star star = stars.get(i);
            // For example, a 1000 × 800 view puts the first star at x = 100, y = 160.
            star.x = (int) (w * STAR_RATIOS[i][0]);
            star.y = (int) (h * STAR_RATIOS[i][1]);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // decodeResource returns null when the bitmap cannot be decoded, and then nothing is
        // drawn.
        if (starBitmap == null) {
            return;
        }

        for (Star star : stars) {
            canvas.save();
            bounds.set(star.x, star.y, star.x + star.size, star.y + star.size);
            // Scales about the star's centre using integer halving, so a 45 px star scales about x
            // + 22.
            canvas.scale(star.scale, star.scale, star.x + star.size / 2, star.y + star.size / 2);
            paint.setAlpha((int) star.alpha);
            canvas.drawBitmap(starBitmap, null, bounds, paint);
            canvas.restore();
        }
    }

    private void init() {
        stars = new ArrayList<>();
        paint = new Paint();
        bounds = new Rect();
        starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_star);
        populateStars();
    }

    private void populateStars() {
        for (int i = 0; i < 8; i++) {
            Star star = new Star();
            star.x = STAR_BOUNDS[i][0];
            star.y = STAR_BOUNDS[i][1];
            star.size = STAR_BOUNDS[i][2];
            star.scale = 1f;
            // Alpha starts at 0, so the stars stay invisible until something animates them.
            star.alpha = 0f;
            stars.add(star);
        }
    }

    final class Star {
        int x;
        int y;
        int size;
        float scale;
        float alpha;
    }
}
