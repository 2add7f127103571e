/*
 * Draws a scan effect inside a box inset by 15% of the view on each side. Above a moving line it
 * shows the top slice of the bg bitmap, below it the rest of the fg bitmap, and the scan line
 * drawable is drawn at the line. scanLineYProperty lets an ObjectAnimator drive the line; each set
 * invalidates, and onDraw rebuilds the source and destination rects from it. startAnimation posts
 * its work, and stopAnimation drops both a pending start and a running animator.
 */
package com.alsato.boost.common.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import androidx.appcompat.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;

import com.alsato.boost.resources.R;
import com.welvelix.common.ui.DialogThemeUtils;

public class ScanAnimationView extends View {
    /**
     * Goes through the private accessors so each animated write also calls invalidate.
     */
    static final Property<ScanAnimationView, Integer> scanLineYProperty = new Property<ScanAnimationView, Integer>(Integer.class, "scan_line_y") {
        @Override
        public final void set(ScanAnimationView view, Integer value) {
            view.setScanLineY(value);
        }

        @Override
        public final Integer get(ScanAnimationView view) {
            return view.getScanLineY();
        }
    };
    private Rect bgDstRect;
    private Rect bgSrcRect;

    private Bitmap bgBitmap;
    private Bitmap fgBitmap;
    private Drawable scanLineDrawable;
    private int scanLineY = 0;

    private Rect measuredBounds;

    private Rect fgDstRect;
    private Rect fgSrcRect;

    private ObjectAnimator animator;
    private Runnable pendingStart;

    public ScanAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initFromAttributes(context, attrs);
    }

    public ScanAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initFromAttributes(context, attrs);
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScanAnimationView);

        Drawable bgDrawable = null;
        Drawable fgDrawable = null;
        if (typedArray != null) {
            int bgResId = typedArray.getResourceId(R.styleable.ScanAnimationView_sav_image_bg, -1);
            int fgResId = typedArray.getResourceId(R.styleable.ScanAnimationView_sav_image_fg, -1);
            // A missing attribute yields the default -1, which fails this test and leads to the
            // exception below.
            if (bgResId > 0 && fgResId > 0) {
                bgDrawable = AppCompatResources.getDrawable(context, bgResId);
                fgDrawable = AppCompatResources.getDrawable(context, fgResId);
            }

            typedArray.recycle();
        }
        if (bgDrawable == null || fgDrawable == null) {
            throw new NullPointerException("You must apply sav_image_bg and sav_image_fg in layout xml");
        }

        bgBitmap = DialogThemeUtils.drawableToBitmap(bgDrawable);
        fgBitmap = DialogThemeUtils.drawableToBitmap(fgDrawable);
        scanLineDrawable = ContextCompat.getDrawable(context, R.drawable.img_scanline);

        // Allocated here because onMeasure writes into it without creating it.
        measuredBounds = new Rect();

        bgSrcRect = new Rect(0, 0, bgBitmap.getWidth(), 0);
        // Width and height are still 0 at construction, so these destination rects start empty
        // until onMeasure and onDraw fill them.
        bgDstRect = new Rect(0, 0, getWidth(), scanLineY);
        fgSrcRect = new Rect(0, bgSrcRect.bottom, fgBitmap.getWidth(), fgBitmap.getHeight());
        fgDstRect = new Rect(0, scanLineY, getWidth(), getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A 200 by 400 measure gives left 30, right 170, top 60 and bottom 340.
        measuredBounds.left = (int) (0.3f * getMeasuredWidth() / 2.0f);
        measuredBounds.right = getMeasuredWidth() - measuredBounds.left;
        measuredBounds.top = (int) (0.3f * getMeasuredHeight() / 2.0f);
        measuredBounds.bottom = getMeasuredHeight() - measuredBounds.top;
        bgDstRect.left = measuredBounds.left;
        bgDstRect.top = measuredBounds.top;
        bgDstRect.right = measuredBounds.right;

        fgDstRect.left = measuredBounds.left;
        fgDstRect.right = measuredBounds.right;
        fgDstRect.bottom = measuredBounds.bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (scanLineY >= measuredBounds.bottom) {
            bgSrcRect.bottom = bgBitmap.getHeight();
        } else if (scanLineY <= measuredBounds.top) {
            bgSrcRect.bottom = 0;
        } else {
            // With those bounds, a bg bitmap 100 pixels high and scanLineY 200, this is 100 × 140
            // / 280 = 50. Rows 0 to 50 of bg fill screen rows 60 to 200, and fg is drawn from its
            // row 50 into 200 to 340.
            bgSrcRect.bottom = bgBitmap.getHeight() * (scanLineY - measuredBounds.top) / (measuredBounds.bottom - measuredBounds.top);
        }
        fgSrcRect.top = bgSrcRect.bottom;

        // Clamping keeps the split inside the box while the line travels through the margins.
        bgDstRect.bottom = Math.max(measuredBounds.top, Math.min(scanLineY, measuredBounds.bottom));
        fgDstRect.top = bgDstRect.bottom;

        canvas.drawBitmap(bgBitmap, bgSrcRect, bgDstRect, null);
        canvas.drawBitmap(fgBitmap, fgSrcRect, fgDstRect, null);

        // The line spans the full view width, not the inset box.
        scanLineDrawable.setBounds(0, scanLineY, getWidth(), scanLineY + scanLineDrawable.getIntrinsicHeight());
        scanLineDrawable.draw(canvas);
    }

    private int getScanLineY() {
        return this.scanLineY;
    }

    private void setScanLineY(int scanLineY) {
        this.scanLineY = scanLineY;
        invalidate();
    }

    public final void startAnimation() {
        pendingStart = new Runnable() {
            @Override
            public final void run() {
                // Listeners are removed before end() so the end callback reaches none of them.
                if (animator != null) {
                    animator.removeAllListeners();
                    animator.end();
                }

                // Runs from the lowest line position, the height minus the line's own height, up
                // to 0 in 2 seconds. REVERSE with INFINITE repeats then sweeps it back and forth
                // without stopping.
                animator = ObjectAnimator.ofInt(ScanAnimationView.this, ScanAnimationView.scanLineYProperty, new int[]{getHeight() - scanLineDrawable.getIntrinsicHeight(), 0});
                animator.setDuration(2000L);
                animator.setRepeatMode(ValueAnimator.REVERSE);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.start();
            }
        };
        // Each call replaces pendingStart, so stopAnimation can remove only the most recently
        // posted start.
        post(pendingStart);
    }

    public final void stopAnimation() {
        // A start still waiting to run is dropped too, so it cannot begin an animator after this.
        removeCallbacks(pendingStart);
        if (this.animator != null) {
            this.animator.cancel();
            this.animator = null;
        }
    }
}
