package com.alsato.boost.common.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A guide demo: a finger shadow moves over the view in steps, one animator a step, each starting
 * the next when it ends. currentStep is -1 while idle.
 */
public class TranslationView extends FrameLayout {
    public int currentStep = -1;
    public boolean playing;
    public final List<Animator> animators = new ArrayList<>();
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float fingerX;
    private float fingerY;

    public TranslationView(Context context) {
        this(context, null);
    }

    public TranslationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        shadowPaint.setColor(Color.argb(0x66, 0, 0, 0));
        addStep(ObjectAnimator.ofFloat(this, "fingerY", 0f, 1f));
        addStep(ObjectAnimator.ofFloat(this, "fingerX", 0f, 1f));
        addStep(ObjectAnimator.ofFloat(this, "fingerY", 1f, 0.5f));
    }

    private void addStep(final Animator animator) {
        animator.setDuration(600);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!playing) {
                    return;
                }
                int next = animators.indexOf(animator) + 1;
                if (next < animators.size()) {
                    currentStep = next;
                    animators.get(next).start();
                } else {
                    playing = false;
                    currentStep = -1;
                }
            }
        });
        animators.add(animator);
    }

    public void setFingerX(float x) {
        fingerX = x;
        invalidate();
    }

    public void setFingerY(float y) {
        fingerY = y;
        invalidate();
    }

    public void setShadowColor(int color) {
        shadowPaint.setColor(color);
        invalidate();
    }

    /**
     * Stops the demo and puts the finger back at its start.
     */
    public void reset() {
        playing = false;
        currentStep = -1;
        for (Animator animator : animators) {
            animator.cancel();
        }
        fingerX = 0f;
        fingerY = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (playing) {
            float radius = Math.min(getWidth(), getHeight()) / 12f;
            canvas.drawCircle(radius + fingerX * (getWidth() - 2 * radius),
                    radius + fingerY * (getHeight() - 2 * radius), radius, shadowPaint);
        }
    }
}
