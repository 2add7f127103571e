/*
 * Draws a round close button with a countdown ring: a filled white disc, a black cross, and a grey
 * arc that grows clockwise from the top as progress rises. CountDownStarter drives the countdown
 * by animating 0 to 100 into setProgress. AnimationEndListener reports completion through
 * countDownListener. Both helpers reach the package-private countDownAnimator and
 * countDownListener fields directly. cancelCountDown ends the animator early, and the finished
 * callback still fires.
 */
package com.alsato.boost.autoboost.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带倒数效果的关闭按钮
 */
public class CountDownCloseButton extends View
{
    //画进度的波纹画笔
    private Paint progressPaint;
    private Paint crossPaint;
    private Paint circlePaint;
    private Path crossPath;
    /**
     * Canvas angles run clockwise from three o'clock, so a start of -90 puts the arc's origin at
     * twelve o'clock.
     */
    private float sweepAngle, startAngle; // 前进角度 // 开始角度
    private RectF ringBounds; // 绘制波纹的范围

    /**
     * Replaced by CountDownStarter on each run. It is null before the first countdown and after
     * cancelCountDown.
     */
    ValueAnimator countDownAnimator;
    OnCountDownFinishedListener countDownListener;

    public interface OnCountDownFinishedListener
    {
        void onCountDownFinished();
    }

    public CountDownCloseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CountDownCloseButton(Context context) {
        super(context);
        initPaints();
    }

    // 初始化画笔
    private void initPaints()
    {
        // 十字交叉线的path
        crossPath = new Path();

        startAngle = -90;

        //画进度的波纹画笔
        int progressColor = 0xff888888;
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(4.0F);

        //画十字交叉线的画笔
        int crossColor = 0xff000000;
        crossPaint = new Paint();
        crossPaint.setColor(crossColor);
        crossPaint.setStyle(Paint.Style.STROKE);
        crossPaint.setAntiAlias(true);
        crossPaint.setDither(true);
        crossPaint.setStrokeWidth(4.0F);

        //画圆的画笔
        int backColor = 0xffffffff;
        circlePaint = new Paint();
        circlePaint.setColor(backColor);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);

        ringBounds = new RectF();
    }

    public void setProgress(int progress)
    {
        // Maps 0..100 to degrees. For example, progress 25 gives 90 and progress 100 gives a full
        // 360-degree circle.
        sweepAngle = (float)(progress * 3.6);
        // postInvalidate allows calls from any thread. A value above 100 resets the arc to empty
        // at the top instead of redrawing.
        if(sweepAngle <= 360) postInvalidate();
        else
        {
            startAngle = -90;
            sweepAngle = 0;
        }
    }

    public void setCountDownCloseButtonListener(OnCountDownFinishedListener listener)
    {
        this.countDownListener = listener;
    }

    /**
     * 结束倒数动画
     */
    public final void cancelCountDown()
    {
        if (countDownAnimator != null)
        {
            // Update listeners are removed first so end() does not snap the arc to full. The end
            // listener is kept, so end() still reports the finish.
            countDownAnimator.removeAllUpdateListeners();
            countDownAnimator.end();
            countDownAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // 获取视图宽高
        int width = this.getWidth();
        // The disc radius and the ring box are both derived from width, centred on the view's
        // middle.
        int height = this.getHeight();

        // 画背景圆
        canvas.drawCircle(width / 2, height / 2, width / 2, circlePaint);

        // 画十字
        crossPath.moveTo((width * 30) / 100, (height * 30) / 100);
        crossPath.lineTo((width * 70) / 100, (height * 70) / 100);
        crossPath.moveTo((width * 70) / 100, (height * 30) / 100);
        crossPath.lineTo((width * 30) / 100, (height * 70) / 100);
        canvas.drawPath(crossPath, crossPaint);

        // 画波纹以及倒数
        ringBounds.set(width / 2 - width / 2 + progressPaint.getStrokeWidth() / 2,
                height / 2 - width / 2 + progressPaint.getStrokeWidth() / 2,
                width / 2 + width / 2 - progressPaint.getStrokeWidth() / 2,
                height / 2 + width / 2 - progressPaint.getStrokeWidth() / 2);

        // The ring box is inset by half the 4 px stroke so the arc stays inside the view. For a
        // 100 x 100 view it spans 2..98 on both axes.
        canvas.drawArc(ringBounds, startAngle, sweepAngle, false, progressPaint);

    }
}
