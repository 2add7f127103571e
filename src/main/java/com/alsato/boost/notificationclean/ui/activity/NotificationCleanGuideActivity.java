/*
 * Plays a staged guide animation on this screen, then lets the user switch notification cleaning
 * on. onCreate binds the views, hides the three icons at scale 0 and calls startGuideAnimation,
 * which chains about a dozen animator sets into one sequence. In that sequence list rows collapse
 * one at a time, an icon pops in after each and a counter goes 1, 2, 3. A delayed runnable turns
 * on the button's flash near the end, and the star view starts shining once the whole sequence
 * ends. onClick, onBackPressed and onActivityResult decide whether to enable the manager, open the
 * main or guide screen, or close with result 102.
 */
package com.alsato.boost.notificationclean.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.resources.R;
import com.alsato.boost.common.PermissionGuideUtils;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.alsato.boost.notificationclean.filter.NotificationCleanManager;
import com.alsato.boost.notificationclean.filter.NotificationCleanPrefs;
import com.alsato.boost.notificationclean.filter.intercept.NotificationAccessChecker;
import com.alsato.boost.notificationclean.ui.view.ShiningStarStarter;
import com.alsato.boost.notificationclean.ui.view.ShiningStarView;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.view.FlashButton;
import com.welvelix.common.util.DensityUtils;

public class NotificationCleanGuideActivity extends BaseCleanLibActivity implements View.OnClickListener {
    private static final ThLogger logger = ThLogger.forClass(NotificationCleanGuideActivity.class);

    /**
     * Starts with its flash off; only the delayed runnable in startGuideAnimation turns it on.
     */
    FlashButton openCleanButton;
    /**
     * Made visible only when the full guide sequence ends; onDestroy cancels its shineAnimator.
     */
    ShiningStarView starView;

    private TextView descGuideText;
    private TextView introText;

    private ViewGroup topItemLayout;
    private ImageView listItem1;
    private ImageView listItem2;
    private ImageView listItem3;

    private ImageView icon1;
    private ImageView icon2;
    private ImageView icon3;

    /**
     * Created in onCreate, which runs on the main thread, so the delayed flash runnable also runs
     * there.
     */
    private Handler handler;

    /**
     * Both are rewritten by the end listeners of the three collapse steps, so the count shown
     * tracks how many rows have gone.
     */
    TextView introDetailsText;
    TextView introCountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_clean_guide);
        handler = new Handler();

        openCleanButton = findViewById(R.id.btn_open_clean);
        openCleanButton.setFlashEnabled(false);
        openCleanButton.setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);

        starView = findViewById(R.id.star_view);

        descGuideText = findViewById(R.id.tv_desc_guide);
        introText = findViewById(R.id.tv_intro);
        introDetailsText = findViewById(R.id.tv_intro_details);
        introCountText = findViewById(R.id.tv_intro_count);

        topItemLayout = findViewById(R.id.rl_top_item);
        listItem1 = findViewById(R.id.iv_list_item1);
        listItem2 = findViewById(R.id.iv_list_item2);
        listItem3 = findViewById(R.id.iv_list_item3);

        icon1 = findViewById(R.id.iv_icon_1);
        icon2 = findViewById(R.id.iv_icon_2);
        icon3 = findViewById(R.id.iv_icon_3);

        // Scale 0 keeps each icon invisible until its own pop-in step; the alpha animators only
        // start from 0 when those steps run.
        icon1.setScaleX(0);
        icon1.setScaleY(0);
        icon2.setScaleX(0);
        icon2.setScaleY(0);
        icon3.setScaleX(0);
        icon3.setScaleY(0);

        startGuideAnimation();
    }

    @SuppressWarnings("UnnecessaryLocalVariable")
    private void startGuideAnimation() {
        logger.debug("==> startGuideAnimation");
        // These are dp values, converted with DensityUtils.dpToPx where used; offsetDistance is
        // how far the remaining rows shift up after each collapse.
        int offsetDistance = 67;
        int offsetPivotX = 112;
        int offsetPivotY = 7;
        // Desc Guide text
        ObjectAnimator descTranslateYAnimator = ObjectAnimator.ofFloat(descGuideText, View.TRANSLATION_Y, 100, 0);
        descTranslateYAnimator.setDuration(1000);
        descTranslateYAnimator.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator descFadeAnimator = ObjectAnimator.ofFloat(descGuideText, View.ALPHA, 0f, 1f);
        descFadeAnimator.setDuration(1000);
        descFadeAnimator.setInterpolator(new DecelerateInterpolator());
        AnimatorSet descAnimatorSet = new AnimatorSet();
        descAnimatorSet.playTogether(descTranslateYAnimator, descFadeAnimator);

        ObjectAnimator topScaleXAnimator = ObjectAnimator.ofFloat(topItemLayout, View.SCALE_X, 1f, 1.32f);
        // Pivot 112dp across and 60dp down, so the 1.32 growth spreads out from that point rather
        // than from the view's centre.
        topItemLayout.setPivotX(DensityUtils.dpToPx(this, 112));
        topItemLayout.setPivotY(DensityUtils.dpToPx(this, 60));
        topScaleXAnimator.setDuration(500);
        topScaleXAnimator.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator topScaleYAnimator = ObjectAnimator.ofFloat(topItemLayout, View.SCALE_Y, 1f, 1.32f);
        topScaleYAnimator.setDuration(500);
        topScaleYAnimator.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator introAlphaAnimator = ObjectAnimator.ofFloat(introText, View.ALPHA, 1f, 0f);
        introAlphaAnimator.setDuration(1000);
        introAlphaAnimator.setInterpolator(new DecelerateInterpolator());

        // The top layout grows to 1.32 while the intro text fades out. The longest child, at 1000
        // ms, sets the length of this step.
        final AnimatorSet starExtraAnimatorSet = new AnimatorSet();
        starExtraAnimatorSet.playTogether(topScaleXAnimator, topScaleYAnimator, introAlphaAnimator);

        // List item animation
        int listItem1PivitX = DensityUtils.dpToPx(this, offsetPivotX);
        // One pivot is shared by all three rows: 112dp across and 7dp above the row's top edge, so
        // each row shrinks toward a point just above itself.
        int listItem1PivotY = -DensityUtils.dpToPx(this, offsetPivotY);
        ObjectAnimator listItem1ScaleXAnimator = ObjectAnimator.ofFloat(listItem1, View.SCALE_X, 1f, 0f);
        listItem1.setPivotX(listItem1PivitX);
        listItem1.setPivotY(listItem1PivotY);
        listItem1ScaleXAnimator.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator listItem1ScaleYAnimator = ObjectAnimator.ofFloat(listItem1, View.SCALE_Y, 1f, 0f);
        listItem1ScaleYAnimator.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator listItem1AlphaAnimator = ObjectAnimator.ofFloat(listItem1, View.ALPHA, 1f, 0f);
        listItem1AlphaAnimator.setInterpolator(new DecelerateInterpolator());
        AnimatorSet listItem1AnimatorSet = new AnimatorSet();
        listItem1AnimatorSet.playTogether(listItem1ScaleXAnimator, listItem1ScaleYAnimator, listItem1AlphaAnimator);
        // A duration set on an AnimatorSet is applied to every child, so all three animators run
        // for 800 ms.
        listItem1AnimatorSet.setDuration(800);

        // While the first row collapses, rows 2 and 3 slide up by one offsetDistance together,
        // closing the gap.
        ObjectAnimator listItem2TranslateAnimator = ObjectAnimator.ofFloat(listItem2, View.TRANSLATION_Y, 0, -DensityUtils.dpToPx(this, offsetDistance));
        listItem2TranslateAnimator.setDuration(800);
        listItem2TranslateAnimator.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator listItem3TranslateAnimator = ObjectAnimator.ofFloat(listItem3, View.TRANSLATION_Y, 0, -DensityUtils.dpToPx(this, offsetDistance));
        listItem3TranslateAnimator.setDuration(800);
        listItem3TranslateAnimator.setInterpolator(new DecelerateInterpolator());

        final AnimatorSet listAnimatorSet = new AnimatorSet();
        listAnimatorSet.playTogether(listItem1AnimatorSet, listItem2TranslateAnimator, listItem3TranslateAnimator);

        ObjectAnimator item1ScaleXAnimator = ObjectAnimator.ofFloat(icon1, View.SCALE_X, 0f, 1f);
        item1ScaleXAnimator.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator item1ScaleYAnimator = ObjectAnimator.ofFloat(icon1, View.SCALE_Y, 0f, 1f);
        item1ScaleYAnimator.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator item1AlphaAnimator = ObjectAnimator.ofFloat(icon1, View.ALPHA, 0f, 1f);
        item1AlphaAnimator.setInterpolator(new DecelerateInterpolator());
        final AnimatorSet item1AnimatorSet = new AnimatorSet();
        item1AnimatorSet.playTogether(item1ScaleXAnimator, item1ScaleYAnimator, item1AlphaAnimator);
        // The icon pops in fast, in 100 ms, right after the first row has gone.
        item1AnimatorSet.setDuration(100);

        ObjectAnimator listItem2ScaleXAnimator = ObjectAnimator.ofFloat(listItem2, View.SCALE_X, 1f, 0f);
        // Pivot is relative to the view, so it follows listItem2 to its shifted position and the
        // row shrinks toward the point above where it now sits.
        listItem2.setPivotX(listItem1PivitX);
        listItem2.setPivotY(listItem1PivotY);
        listItem2ScaleXAnimator.setDuration(800);
        listItem2ScaleXAnimator.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator listItem2ScaleYAnimator = ObjectAnimator.ofFloat(listItem2, View.SCALE_Y, 1f, 0f);
        listItem2ScaleYAnimator.setDuration(800);
        listItem2ScaleYAnimator.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator listItem2AlphaAnimator = ObjectAnimator.ofFloat(listItem2, View.ALPHA, 1f, 0f);
        listItem2AlphaAnimator.setDuration(800);
        listItem2AlphaAnimator.setInterpolator(new DecelerateInterpolator());
        // Continues from where the first slide left the row: at 3 px per dp that is from -201 px
        // to -402 px, so there is no jump at the start of this step.
        ObjectAnimator listItem3TranslateAnimator2 = ObjectAnimator.ofFloat(listItem3, View.TRANSLATION_Y, -DensityUtils.dpToPx(this, offsetDistance), -DensityUtils.dpToPx(this, offsetDistance) * 2);
        listItem3TranslateAnimator2.setDuration(800);
        listItem3TranslateAnimator2.setInterpolator(new DecelerateInterpolator());

        final AnimatorSet listAnimatorSet2 = new AnimatorSet();
        final AnimatorSet listAnimatorSet3 = new AnimatorSet();
        listAnimatorSet3.playTogether(listItem2ScaleXAnimator, listItem2ScaleYAnimator, listItem2AlphaAnimator);
        // listItem2's three collapse animators are grouped first, then run alongside the second
        // slide of listItem3; this set ends when both finish, after 800 ms.
        listAnimatorSet2.playTogether(listAnimatorSet3, listItem3TranslateAnimator2);

        ObjectAnimator item2ScaleXAnimator = ObjectAnimator.ofFloat(icon2, View.SCALE_X, 0f, 1f);
        item2ScaleXAnimator.setDuration(100);
        item2ScaleXAnimator.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator item2ScaleYAnimator = ObjectAnimator.ofFloat(icon2, View.SCALE_Y, 0f, 1f);
        item2ScaleYAnimator.setDuration(100);
        item2ScaleYAnimator.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator item2AlphaAnimator = ObjectAnimator.ofFloat(icon2, View.ALPHA, 0f, 1f);
        item2AlphaAnimator.setDuration(100);
        item2AlphaAnimator.setInterpolator(new DecelerateInterpolator());
        final AnimatorSet item2AnimatorSet = new AnimatorSet();
        // No duration on this set, so each child keeps its own 100 ms.
        item2AnimatorSet.playTogether(item2ScaleXAnimator, item2ScaleYAnimator, item2AlphaAnimator);

        ObjectAnimator listItem3ScaleXAnimator = ObjectAnimator.ofFloat(listItem3, View.SCALE_X, 1f, 0f);
        listItem3.setPivotX(listItem1PivitX);
        listItem3.setPivotY(listItem1PivotY);
        listItem3ScaleXAnimator.setDuration(800);
        // Scale here is linear while alpha decelerates, so the last row fades early but shrinks at
        // an even rate.
        listItem3ScaleXAnimator.setInterpolator(new LinearInterpolator());
        ObjectAnimator listItem3ScaleYAnimator = ObjectAnimator.ofFloat(listItem3, View.SCALE_Y, 1f, 0f);
        listItem3ScaleYAnimator.setDuration(800);
        listItem3ScaleYAnimator.setInterpolator(new LinearInterpolator());
        ObjectAnimator listItem3AlphaAnimator = ObjectAnimator.ofFloat(listItem3, View.ALPHA, 1f, 0f);
        listItem3AlphaAnimator.setDuration(800);
        listItem3AlphaAnimator.setInterpolator(new DecelerateInterpolator());
        final AnimatorSet listAnimatorSet4 = new AnimatorSet();
        listAnimatorSet4.playTogether(listItem3ScaleXAnimator, listItem3ScaleYAnimator, listItem3AlphaAnimator);

        ObjectAnimator item3ScaleXAnimator = ObjectAnimator.ofFloat(icon3, View.SCALE_X, 0f, 1f);
        item3ScaleXAnimator.setDuration(100);
        item3ScaleXAnimator.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator item3ScaleYAnimator = ObjectAnimator.ofFloat(icon3, View.SCALE_Y, 0f, 1f);
        item3ScaleYAnimator.setDuration(100);
        item3ScaleYAnimator.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator item3AlphaAnimator = ObjectAnimator.ofFloat(icon3, View.ALPHA, 0f, 1f);
        item3AlphaAnimator.setDuration(100);
        item3AlphaAnimator.setInterpolator(new DecelerateInterpolator());
        final AnimatorSet item3AnimatorSet = new AnimatorSet();
        item3AnimatorSet.playTogether(item3ScaleXAnimator, item3ScaleYAnimator, item3AlphaAnimator);

        ObjectAnimator topScaleXAnimatorOut = ObjectAnimator.ofFloat(topItemLayout, View.SCALE_X, 1.32f, 1f);
        topScaleXAnimatorOut.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator topScaleYAnimatorOut = ObjectAnimator.ofFloat(topItemLayout, View.SCALE_Y, 1.32f, 1f);
        topScaleYAnimatorOut.setInterpolator(new AccelerateDecelerateInterpolator());
        final AnimatorSet starExtraAnimatorSetOut = new AnimatorSet();
        starExtraAnimatorSetOut.playTogether(topScaleXAnimatorOut, topScaleYAnimatorOut);
        // After the third icon appears, the top layout waits 500 ms, then shrinks back from 1.32
        // to 1 over 800 ms, undoing the growth from the second step.
        starExtraAnimatorSetOut.setStartDelay(500);
        starExtraAnimatorSetOut.setDuration(800);

        // Each end listener sets the same title string and only changes the count, so the text
        // advances 1, 2, 3 as the rows collapse.
        listAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                introDetailsText.setText(getString(R.string.desc_noti_title));
                introCountText.setText(String.valueOf(1));
            }
        });
        listAnimatorSet2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                introDetailsText.setText(getString(R.string.desc_noti_title));
                introCountText.setText(String.valueOf(2));

            }
        });
        listAnimatorSet4.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                introDetailsText.setText(getString(R.string.desc_noti_title));
                introCountText.setText(String.valueOf(3));
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();

        // Steps run one after another. With the durations above the total is 1000 + 1000 + 800 +
        // 100 + 800 + 100 + 800 + 100 + (500 + 800) = 6000 ms.
        animatorSet.playSequentially(descAnimatorSet, starExtraAnimatorSet, listAnimatorSet,
                item1AnimatorSet, listAnimatorSet2, item2AnimatorSet, listAnimatorSet4, item3AnimatorSet,
                starExtraAnimatorSetOut);

        // The timing is different in different os version
        long flashTiming = 3000L;
        // AnimatorSet.getTotalDuration exists only from API 24 (N). On those versions the flash
        // starts 2000 ms before the end, at 4000 ms; older versions use the fixed 3000 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            flashTiming = animatorSet.getTotalDuration() - 2000;
        }
        logger.debug("flashTiming: " + flashTiming);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The posted runnable can still fire after the user has left this screen, so it
                // returns without touching the button when the activity is gone or going.
                if (NotificationCleanGuideActivity.this.isDestroyed() || isFinishing()) {
                    return;
                }
                openCleanButton.setFlashEnabled(true);
            }
        }, flashTiming);

        // The listener is added after start, but the end callback still arrives because the
        // sequence plays over later frames, well after this method returns.
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The sequence can end while the activity is closing, so the star view is only
                // shown and started when the activity is still live.
                if (!isDestroyed() && !isFinishing()) {
                    starView.setVisibility(View.VISIBLE);
                    // Posting queues the starter on the view's message queue, so it runs after
                    // this end callback returns instead of inside it.
                    starView.post(new ShiningStarStarter(starView));
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_open_clean) {
            // When PermissionGuideUtils reports notification permission, cleaning is turned on,
            // the main screen opens and this one closes.
            if (PermissionGuideUtils.isNotificationGranted(this)) {
                NotificationCleanManager.getInstance(this).enable();
                NotificationCleanMainActivity.start(this);
                finish();
                return;
            }

            // Cleaning is turned off first, so it stays off while the user goes through the
            // permission guide.
            NotificationCleanManager.getInstance(this).disable();
            if (NotificationAccessChecker.isAccessGranted(this)) {
                //显示引导窗
                NotificationCleanPrefs.setShouldJumpToList(this, true);
                // A fresh Handler on the main thread opens the guide 200 ms later. This activity
                // is not finished on this path, so it stays underneath the guide.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        logger.debug("Open Guide Window");
                        PermissionEnableGuideActivity.start(NotificationCleanGuideActivity.this);
                    }
                }, 200L);
                return;
            }
            // When neither check passes, the screen closes without setting a result.
            logger.debug("Failed to find Notification Access Permissions");
            finish();
        } else if (v.getId() == R.id.btn_close) {
            // Close uses result code 102, the same code the back key sets.
            setResult(102);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(102);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 101 is checked against the result. If permission is still missing the
        // screen stays open; the grant outcome is logged in both cases.
        if (requestCode == 101) {
            boolean granted = PermissionGuideUtils.isNotificationGranted(this);
            if (granted) {
                NotificationCleanManager.getInstance(this).enable();
                // Same outcome as the granted branch in onClick: cleaning enabled, main screen
                // opened, this one finished.
                Intent intent = new Intent(this, NotificationCleanMainActivity.class);
                startActivity(intent);
                finish();
            }
            PermissionGuideUtils.logPermissionGrant("Notification4NC", granted);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // The star view's shineAnimator is cancelled and cleared here before super.onDestroy, so
        // no shine animation keeps running after the activity is destroyed.
        ShiningStarView view = starView;
        if (view.shineAnimator != null) {
            view.shineAnimator.cancel();
            view.shineAnimator = null;
        }
        super.onDestroy();
    }
}
