/*
 * Stacks a MeteorView under a FlyingRocketView and runs them as one boosting animation.
 * startBoosting starts both and ramps the meteor speed from 10 dp to 100 dp per frame over the
 * rocket's whole flight. When the rocket finishes on its own, the meteor loop stops and
 * BoostingListener.onBoostingFinished is called; stopBoosting halts everything without that call.
 */
package com.alsato.boost.phoneboost.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import com.welvelix.common.util.DensityUtils;

/**
 * 手机加速时展示的动画
 */
public class PhoneBoostingView extends FrameLayout {

    private MeteorView meteorView;
    private FlyingRocketView rocketView;
    private Animator animator;
    private BoostingListener listener;

    public PhoneBoostingView(Context context) {
        super(context);
        initView(context);
    }

    public PhoneBoostingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PhoneBoostingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setPhoneBoostingViewListener(BoostingListener listener) {
        this.listener = listener;
    }

    private void initView(Context context) {
        meteorView = new MeteorView(context);
        rocketView = new FlyingRocketView(context);
        rocketView.setFlyingRocketViewListener(new FlyingRocketView.RocketListener() {
            @Override
            public void onFlightFinished() {
                // Clearing running makes the meteor view's next onDraw return without scheduling
                // another frame.
                meteorView.running = false;

                if (PhoneBoostingView.this.listener != null) {
                    PhoneBoostingView.this.listener.onBoostingFinished();
                }
            }
        });
        // Added first, so the meteors are drawn below the rocket.
        addView(meteorView);
        addView(rocketView);
    }

    public final void startBoosting() {
        post(new Runnable() {
            @Override
            public void run() {
                rocketView.start();
                meteorView.start();

                // Any earlier speed ramp is ended before it is replaced.
                if (animator != null) {
                    animator.removeAllListeners();
                    animator.end();
                }
                animator = ObjectAnimator.ofInt(meteorView, MeteorView.meteorSpeedProperty,
                        DensityUtils.dpToPx(getContext(), 10), DensityUtils.dpToPx(getContext(), 100));
                animator.setInterpolator(new AccelerateInterpolator());
                // The ramp lasts as long as the flight, 500 + 5000 + 100 = 5600 ms, so the meteors
                // reach full speed as the rocket leaves.
                int[] timeArray = FlyingRocketView.getAnimationDurations();
                int totalTime = 0;
                for (int time : timeArray) {
                    totalTime += time;
                }
                animator.setDuration(totalTime);
                animator.start();
            }
        });
    }

    public final void stopBoosting() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // The rocket's cancel is flagged in its own listener, so onBoostingFinished is not called
        // here.
        rocketView.stop();
        meteorView.stop();
    }

    public interface BoostingListener {
        void onBoostingFinished();
    }

}
