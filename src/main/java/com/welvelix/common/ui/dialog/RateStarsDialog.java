/*
 * Star-rating dialog for an app whose name the subclass supplies. On each start it sweeps the
 * stars from 1 to 5 twice and then clears them, while a listener keeps the face image and text in
 * step with the rounded rating. Send passes a non-zero rating to onRated and closes; with no
 * rating it replays one sweep and shows a toast. Cancel calls onRatingCancelled and closes. The
 * animating flag blocks Send while a sweep or its one-second reset delay is under way.
 */
package com.welvelix.common.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvelix.common.ui.R;

public abstract class RateStarsDialog extends ThemedDialogFragment {

    private RatingBar ratingBar;
    /**
     * True from the start of a sweep until one second after it ends, when the stars are reset to
     * 0.
     */
    private boolean animating = false;

    /**
     * Cancelling by back key runs no callback; onRatingCancelled is reached only through the
     * cancel button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onStart() {
        // onStart runs each time the dialog becomes visible again, so the sweep replays then too.
        super.onStart();
        // 执行星星动画
        animateStars(1);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the view is handed to the dialog builder as its custom
        // view.
        View view = View.inflate(getContext(), R.layout.th_dialog_rate_stars, null);

        final ImageView expressionView = view.findViewById(R.id.iv_expression);
        final TextView sendButton = view.findViewById(R.id.btn_primary);
        TextView titleView = view.findViewById(R.id.tv_title);
        final TextView contentView = view.findViewById(R.id.tv_content);
        ratingBar = view.findViewById(R.id.ratingBar);
        String titleText = getString(R.string.th_dialog_title_rate_stars, getAppName());
        titleView.setText(titleText);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Rounding picks the face; for example, 2.5 rounds to 3. One to four stars share
                // the same text, changed only on user input, and five stars get their own.
                switch (Math.round(rating)) {
                    case 1:
                        expressionView.setImageResource(R.drawable.th_img_vector_star1);
                        if (fromUser) {
                            contentView.setText(R.string.th_dialog_msg_rate_stars);
                        }
                        break;
                    case 2:
                        expressionView.setImageResource(R.drawable.th_img_vector_star2);
                        if (fromUser) {
                            contentView.setText(R.string.th_dialog_msg_rate_stars);
                        }
                        break;
                    case 3:
                        expressionView.setImageResource(R.drawable.th_img_vector_star3);
                        if (fromUser) {
                            contentView.setText(R.string.th_dialog_msg_rate_stars);
                        }
                        break;
                    case 4:
                        expressionView.setImageResource(R.drawable.th_img_vector_star4);
                        if (fromUser) {
                            contentView.setText(R.string.th_dialog_msg_rate_stars);
                        }
                        break;
                    case 5:
                        expressionView.setImageResource(R.drawable.th_img_vector_star5);
                        if (fromUser) {
                            contentView.setText(R.string.th_dialog_msg_rate_stars_5_stars);
                        }
                        break;
                    // Any other rounded value, such as 0 after the reset, shows the five-star face
                    // and the general text even when the change did not come from the user.
                    default:
                        expressionView.setImageResource(R.drawable.th_img_vector_star5);
                        contentView.setText(R.string.th_dialog_msg_rate_stars);
                        break;
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // Presses during a sweep are ignored, so a rating set by the animation is never
                // sent.
                if (animating) {
                    return;
                }
                int stars = Math.round(ratingBar.getRating());
                // With no rating, one sweep is replayed (repeat 0) and a toast explains it; the
                // dialog stays open.
                if (stars <= 0) {
                    animateStars(0);
                    Toast.makeText(activity, R.string.th_toast_rate_stars_not_rated, Toast.LENGTH_LONG).show();
                } else {
                    // The callback runs before the dialog closes.
                    onRated(stars);
                    closeDialog(activity);
                }
            }
        });

        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRatingCancelled();
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    closeDialog(activity);
                }
            }
        });

        Builder builder = new Builder(getContext());
        builder.titleAreaMode = 8;
        // The whole rating layout becomes the dialog's custom view.
        builder.customView = view;
        return builder.create();
    }

    @SuppressWarnings({"SameParameterValue"})
    private void animateStars(int repeatCount) {
        // Counts 1 to 5 over 1000 ms with linear timing, so a star lights about every 250 ms.
        // repeatCount 1 gives two passes and 0 gives one.
        ValueAnimator va = ValueAnimator.ofInt(1, 5);
        int mDuration = 1000;
        va.setDuration(mDuration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ratingBar.setRating((Integer) animation.getAnimatedValue());

            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                // A Handler on the current thread's looper resets the rating to 0 one second after
                // the sweep ends. That reset also drives the rating listener's default branch.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ratingBar.setRating(0);
                        animating = false;
                    }
                }, 1000);

            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Set at start so Send is blocked for the whole sweep.
                animating = true;
            }
        });
        va.setInterpolator(new LinearInterpolator());
        va.setRepeatCount(repeatCount);
        va.start();
    }

    protected abstract void onRated(int stars);

    protected void onRatingCancelled() {
    }

    protected abstract String getAppName();
}
