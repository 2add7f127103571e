/*
 * A ring-shaped progress bar drawn in dispatchDraw over its children. In determinate mode it
 * paints a full background ring, then an arc for progress/max that starts at the top. In
 * indeterminate mode a child ImageView, tinted with the progress color, is shown and spun
 * endlessly by an ObjectAnimator. The ring drawing is then skipped. Colors and stroke width come
 * from XML attributes when present; otherwise the built-in defaults are used.
 */
package com.welvelix.common.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welvelix.common.ui.R;

/**
 * 圆环进度条，支持以旋转光圈显示的不确定模式
 */
public class CircularProgressBar extends FrameLayout {

    private static final int DEFAULT_PROGRESS_COLOR = 0xff3a82ba;
    private static final int DEFAULT_BACKGROUND_COLOR = 0x6451b0f9;
    private static final int DEFAULT_STROKE_THICKNESS_DP = 6;

    /**
     * max is at least 1 once set through setMax, so the sweep division in dispatchDraw has a
     * non-zero divisor.
     */
    private int max = 100;
    private int progress = 0;
    private boolean indeterminate = false;

    private RectF progressRect;
    private Paint paint;
    private int strokeThickness;
    private int progressColor;
    private int backgroundColor;
    private ObjectAnimator rotationAnimator;
    private ImageView indeterminateImage;

    public CircularProgressBar(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * Runs during construction. Besides reading attributes, it creates the paint, the oval bounds,
     * the spinner child and its animator, and later methods depend on all of these.
     */
    private void readAttributes(Context context, AttributeSet attrs) {

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressBar, 0, 0);
            try {
                progressColor = a.getColor(R.styleable.CircularProgressBar_cpb_colorProgress, DEFAULT_PROGRESS_COLOR);
                // Without an explicit background color, the track reuses the progress color's RGB
                // at alpha 48 of 255.
                if (a.hasValue(R.styleable.CircularProgressBar_cpb_colorBackground)) {
                    backgroundColor = a.getColor(R.styleable.CircularProgressBar_cpb_colorBackground, DEFAULT_BACKGROUND_COLOR);
                } else {
                    backgroundColor = Color.argb(
                            48,
                            Color.red(progressColor),
                            Color.green(progressColor),
                            Color.blue(progressColor));
                }
                // The default thickness is 6 dp scaled by screen density; for example, a density
                // of 3.0 gives 18 px.
                strokeThickness = a.getDimensionPixelSize(R.styleable.CircularProgressBar_cpb_stokeThickness, Math.round(DEFAULT_STROKE_THICKNESS_DP * context.getResources().getDisplayMetrics().density));
            } finally {
                a.recycle();
            }
        } else {
            progressColor = DEFAULT_PROGRESS_COLOR;
            backgroundColor = DEFAULT_BACKGROUND_COLOR;
            strokeThickness = Math.round(DEFAULT_STROKE_THICKNESS_DP * context.getResources().getDisplayMetrics().density);
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeThickness);

        progressRect = new RectF();

        indeterminateImage = new ImageView(context);
        // The spinner fills the whole layout and starts hidden. The hardware layer lets its
        // rotation be animated without redrawing the drawable each frame.
        indeterminateImage.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(indeterminateImage);
        indeterminateImage.setImageResource(R.drawable.th_bg_progress_indeterminate_bar);
        indeterminateImage.setColorFilter(progressColor);
        indeterminateImage.setVisibility(GONE);
        indeterminateImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // One full turn every 2000 ms at constant speed, repeated forever until it is cancelled.
        rotationAnimator = ObjectAnimator.ofFloat(indeterminateImage, View.ROTATION, 0, 360);
        rotationAnimator.setDuration(2000);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The oval is inset by half the stroke width on each side so the stroke stays inside the
        // view. For example, an 18 px stroke in a 200 px view gives bounds from 9 to 191.
        progressRect.set(strokeThickness / 2, strokeThickness / 2, getMeasuredWidth() - strokeThickness / 2, getMeasuredHeight() - strokeThickness / 2);
    }

    /**
     * 设置进度条的最大值
     *
     * @param max 最大值
     * @see #setProgress(int)
     * @see #getProgress()
     */
    public void setMax(int max) {
        // A max of 0 or less is stored as 1. The current progress is not re-clamped here, so call
        // setMax before setProgress.
        if (this.max != max) {
            this.max = Math.max(1, max);
            invalidate();
        }
    }


    /**
     * 更新进度条的进度值
     *
     * @param progress 进度值
     * @see #setMax(int)
     * @see #getProgress()
     */
    public void setProgress(int progress) {
        if (this.progress != progress) {
            // Clamped to the range from 0 to the max in force at the time of the call; for
            // example, 150 with max 100 is stored as 100.
            this.progress = Math.min(Math.max(0, progress), this.max);
            invalidate();
        }
    }

    /**
     * 获取进度条的进度值
     *
     * @return 进度值
     * @see #setMax(int)
     * @see #setProgress(int)
     */
    public int getProgress() {
        return progress;
    }

    /**
     * 设置本进度条是否显示成不确定模式的循环光圈，如果本属性为{@code true}，进度值的显示或更新都会被忽略
     *
     * @param indeterminate 是否用循环光圈显示进度条
     */
    public synchronized void setIndeterminate(boolean indeterminate) {

        // Repeated calls with the same value do nothing, so the animator is not restarted.
        if (indeterminate != this.indeterminate) {
            this.indeterminate = indeterminate;

            if (indeterminate) {
                indeterminateImage.setVisibility(VISIBLE);
                rotationAnimator.start();
            } else {
                indeterminateImage.setVisibility(GONE);
                rotationAnimator.cancel();
            }

            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children, including the spinner, are drawn first, so the ring is painted on top of
        // them.
        super.dispatchDraw(canvas);

        if (indeterminate) {
            return;
        }

        paint.setColor(backgroundColor);
        canvas.drawOval(progressRect, paint);

        paint.setColor(progressColor);
        // The sweep starts at -90 degrees, which is the top, and runs clockwise. For example,
        // progress 25 of 100 sweeps 90 degrees, a quarter ring.
        canvas.drawArc(progressRect, -90, 360.0f * progress / max, false, paint);
    }
}
