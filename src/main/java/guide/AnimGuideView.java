package guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.welvelix.common.util.DensityUtils;

import dcmobile.welvelix.launcher.R;

/**
 * An animated "tap here, then turn this on" guide, built in code: the description (tv_desc), a
 * mock settings list with the entry to tap (tv_tap_one, with an app icon slot iv_app_icon that
 * stays hidden until someone fills it) and the option whose switch to turn on (tv_tap_two), and a
 * finger that taps the one, then the other. The caller sets the three texts.
 */
public class AnimGuideView extends FrameLayout {

    private final View tapOneRow;
    private final View tapTwoRow;
    private final Switch switchView;
    private final View fingerView;

    private AnimatorSet animator;
    private boolean playing;

    private final Runnable playAgain = new Runnable() {
        @Override
        public void run() {
            playOnce();
        }
    };

    public AnimGuideView(Context context) {
        this(context, null);
    }

    public AnimGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = dp(16);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TextView descView = new TextView(context);
        descView.setId(R.id.tv_desc);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        content.addView(descView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout rowOne = newRow(context);
        ImageView appIconView = new ImageView(context);
        appIconView.setId(R.id.iv_app_icon);
        appIconView.setVisibility(GONE);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(32), dp(32));
        iconParams.rightMargin = dp(12);
        rowOne.addView(appIconView, iconParams);
        rowOne.addView(newRowText(context, R.id.tv_tap_one), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(64));
        rowParams.topMargin = dp(24);
        content.addView(rowOne, rowParams);
        tapOneRow = rowOne;

        LinearLayout rowTwo = newRow(context);
        rowTwo.addView(newRowText(context, R.id.tv_tap_two), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        switchView = new Switch(context);
        switchView.setClickable(false);
        rowTwo.addView(switchView);
        rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(64));
        rowParams.topMargin = dp(16);
        content.addView(rowTwo, rowParams);
        tapTwoRow = rowTwo;

        GradientDrawable finger = new GradientDrawable();
        finger.setShape(GradientDrawable.OVAL);
        finger.setColor(0x99000000);
        finger.setStroke(dp(2), Color.WHITE);
        fingerView = new View(context);
        fingerView.setBackground(finger);
        fingerView.setAlpha(0);
        addView(fingerView, new LayoutParams(dp(36), dp(36), Gravity.TOP | Gravity.START));
    }

    private LinearLayout newRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(12), 0, dp(12), 0);
        row.setBackgroundColor(0xFFF5F5F5);
        return row;
    }

    private TextView newRowText(Context context, int id) {
        TextView textView = new TextView(context);
        textView.setId(id);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(0xFF212121);
        textView.setSingleLine(true);
        return textView;
    }

    private int dp(float dp) {
        return DensityUtils.dpToPx(getContext(), dp);
    }

    /**
     * Plays the guide until the view leaves the window: the finger taps the first entry, the
     * option appears, the finger taps its switch and the switch turns on; then, a second later,
     * it starts over. Call it once the view is laid out (post it). With animations turned off in
     * the system settings it shows the end: the option with its switch on.
     */
    public void playGuideAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !ValueAnimator.areAnimatorsEnabled()) {
            tapTwoRow.setAlpha(1);
            switchView.setChecked(true);
            return;
        }
        playing = true;
        playOnce();
    }

    private void stopGuideAnimation() {
        playing = false;
        removeCallbacks(playAgain);
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void playOnce() {
        switchView.setChecked(false);
        tapTwoRow.setAlpha(0);
        fingerView.setAlpha(0);
        float oneX = centerX(tapOneRow);
        float oneY = centerY(tapOneRow);
        float twoX = centerX(switchView);
        float twoY = centerY(tapTwoRow);
        fingerView.setTranslationX(oneX);
        fingerView.setTranslationY(oneY);

        AnimatorSet tapOne = tap();
        AnimatorSet moveToSwitch = new AnimatorSet();
        moveToSwitch.playTogether(
                ObjectAnimator.ofFloat(tapTwoRow, View.ALPHA, 0, 1),
                ObjectAnimator.ofFloat(fingerView, View.TRANSLATION_X, oneX, twoX),
                ObjectAnimator.ofFloat(fingerView, View.TRANSLATION_Y, oneY, twoY));
        moveToSwitch.setDuration(600);
        AnimatorSet tapTwo = tap();
        tapTwo.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                switchView.setChecked(true);
            }
        });
        ObjectAnimator hold = ObjectAnimator.ofFloat(fingerView, View.ALPHA, 1, 0);
        hold.setStartDelay(700);
        hold.setDuration(300);

        animator = new AnimatorSet();
        animator.playSequentially(ObjectAnimator.ofFloat(fingerView, View.ALPHA, 0, 1).setDuration(300), tapOne, moveToSwitch, tapTwo, hold);
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && playing) {
                    postDelayed(playAgain, 1000);
                }
            }
        });
        animator.start();
    }

    private AnimatorSet tap() {
        AnimatorSet press = new AnimatorSet();
        press.playTogether(
                ObjectAnimator.ofFloat(fingerView, View.SCALE_X, 1, 0.7f, 1),
                ObjectAnimator.ofFloat(fingerView, View.SCALE_Y, 1, 0.7f, 1));
        press.setDuration(400);
        press.setStartDelay(200);
        return press;
    }

    /** Where the finger's top-left goes for its centre to sit on the row's centre, in this view. */
    private float centerX(View view) {
        return offsetLeft(view) + view.getWidth() / 2f - fingerView.getWidth() / 2f;
    }

    private float centerY(View view) {
        return offsetTop(view) + view.getHeight() / 2f - fingerView.getHeight() / 2f;
    }

    private int offsetLeft(View view) {
        int left = 0;
        for (View v = view; v != this && v != null; v = (View) v.getParent()) {
            left += v.getLeft();
        }
        return left;
    }

    private int offsetTop(View view) {
        int top = 0;
        for (View v = view; v != this && v != null; v = (View) v.getParent()) {
            top += v.getTop();
        }
        return top;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopGuideAnimation();
        super.onDetachedFromWindow();
    }
}
