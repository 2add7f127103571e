/*
 * Shows the list of intercepted junk notifications from a cursor and lets the user open a
 * notification, swipe it, or clean them all. If notification access is missing or the feature is
 * off, it first sends the user to the guide screen. Clean-all asks the presenter to clean, and
 * onCleanFinished then runs a chain of delayed handler posts: rows are removed from the top one at
 * a time, the cursor is cleared, a success image scales in, and then the result screen opens and
 * this activity finishes. remainingItemCount, animationStep, junkNotificationCount,
 * isAnimatingSuccess and adapter.offset carry the state between those posted steps, so they are
 * only valid in that order.
 */
package com.alsato.boost.notificationclean.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.service.notification.NotificationListenerService;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsato.boost.res.R;
import com.alsato.boost.common.PermissionGuideUtils;
import com.alsato.boost.common.taskresult.TaskResultActivity;
import com.alsato.boost.common.taskresult.model.StringPair;
import com.alsato.boost.common.taskresult.model.TaskResultCardConfig;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.alsato.boost.notificationclean.db.JunkNotificationCursor;
import com.alsato.boost.notificationclean.event.NotificationCleanAllCompleteEvent;
import com.alsato.boost.notificationclean.filter.NotificationCleanManager;
import com.alsato.boost.notificationclean.filter.NotificationCleanPrefs;
import com.alsato.boost.notificationclean.ui.adapter.NotificationCleanAdapter;
import com.alsato.boost.notificationclean.ui.adapter.NotificationSwipeCallback;
import com.alsato.boost.notificationclean.ui.contract.NotificationCleanMainContract;
import com.alsato.boost.notificationclean.ui.presenter.NotificationCleanMainPresenter;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import org.greenrobot.eventbus.EventBus;

import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

import java.util.ArrayList;
import java.util.List;

@RequiresPresenter(NotificationCleanMainPresenter.class)
public class NotificationCleanMainActivity extends BaseCleanLibActivity<NotificationCleanMainContract.Presenter>
        implements NotificationCleanMainContract.View2 {
    private static final ThLogger LOG = ThLogger.forClass(NotificationCleanMainActivity.class);

    /**
     * Boolean extra that start() always sets to true. handleIntent reads it to switch the in-list
     * open-success guide row back on.
     */
    private static final String KEY_REMIND_OPEN_SUCCESS = "remind_open_success";

    private ThinkRecyclerView recyclerView;
    NotificationCleanAdapter adapter;
    RelativeLayout successLayout;
    TextView successText;
    ImageView successImage;
    Button cleanAllButton;

    Handler handler;

    /**
     * Number of notifications cleaned, without the guide row. It is captured once in
     * onCleanFinished and read later by the success text and the result subtitle.
     */
    int junkNotificationCount = 0;
    /**
     * Rows still to animate out. It counts down from the adapter's item count, so it includes the
     * guide row when one is shown.
     */
    int remainingItemCount;
    /**
     * 1-based count of removal steps taken so far. Each step copies it into adapter.offset, and
     * the chain stops after step 5.
     */
    int animationStep;

    /**
     * The same config object goes to showAds in onCreate and to TaskResultActivity.start, so both
     * use the same three placement names.
     */
    TaskResultCardConfig taskResultConfig = new TaskResultCardConfig("NotificationCleanTaskResultTopCard",
            "NotificationCleanTaskResultEnterInterstitial", "NotificationCleanTaskResultExitInterstitial");

    /**
     * Set when the success scale animation starts and cleared 500 ms after it ends. While it is
     * set, onBackPressed ignores the back key.
     */
    boolean isAnimatingSuccess = false;

    private final NotificationCleanAdapter.ActionListener itemActionListener = new NotificationCleanAdapter.ActionListener() {
        @Override
        public void onNotificationOpen(int notificationId, String packageName) {
            // Both open and plain click report the package and id to the presenter. Opening does
            // this before it tries either launch route.
            presenterHolder.getPresenter().setInterceptType(packageName, notificationId);

            boolean openSucceed = false;
            NotificationCleanManager notificationCleanManager = NotificationCleanManager.getInstance(
                    NotificationCleanMainActivity.this);
            String key = packageName + "/" + notificationId;
            // PendingIntents are keyed by the package and the notification id. If none is stored, or
            // it was cancelled, the app's launch intent is used instead. If that is also null,
            // nothing opens.
            PendingIntent pendingIntent = notificationCleanManager.pendingIntents.get(key);
            if (pendingIntent != null) {
                try {
                    pendingIntent.send();
                    openSucceed = true;
                    LOG.debug("PendingIntent sent");
                } catch (PendingIntent.CanceledException e) {
                    LOG.error("PendingIntent cannot be sent with NotificationId " + notificationId, e);
                }
            }

            if (!openSucceed) {
                Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    LOG.debug("LauncherIntent startScanning");
                    startActivity(intent);
                }
            }
        }

        @Override
        public void onItemClick(int notificationId, String packageName) {
            presenterHolder.getPresenter().setInterceptType(packageName, notificationId);
        }

        @Override
        public void onGuideClick() {
            // The choice is saved in prefs, so later list loads in showNotificationInfo do not
            // turn the guide row back on.
            NotificationCleanPrefs.setShowOpenSuccessInList(NotificationCleanMainActivity.this, false);
            adapter.setShowGuide(false);
            adapter.notifyDataSetChanged();
        }
    };

    private final View.OnClickListener cleanAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.btn_clean_all) {
                // The slide animator gives the row removals that follow their animation. The empty
                // view is detached so the list is no longer tied to it while the adapter drains.
                recyclerView.setItemAnimator(new SlideInLeftAnimator());
                recyclerView.setEmptyView(null);

                // Remove column guide
                if (NotificationCleanPrefs.isShowOpenSuccessInList(NotificationCleanMainActivity.this)) {
                    // Hiding the guide 200 ms later lets the clean start first. The isFinishing
                    // check stops the adapter being touched after the screen is closing.
                    handler.postDelayed(() -> {
                        if (NotificationCleanMainActivity.this.isFinishing()) {
                            return;
                        }

                        adapter.setShowGuide(false);
                        adapter.notifyDataSetChanged();
                    }, 200);
                }

                presenterHolder.getPresenter().cleanNotifications();

                View buttonAreaLayout = findViewById(R.id.v_clean_all_button_area);
                // Slides the button area down by its own height over 500 ms, moving it out of view
                // while the clean runs.
                ObjectAnimator slideDown = ObjectAnimator.ofFloat(
                        buttonAreaLayout, View.TRANSLATION_Y, 0, buttonAreaLayout.getHeight());
                slideDown.setDuration(500);
                slideDown.start();
            }
        }
    };

    /**
     * Entry point used from outside. It always asks for the open-success guide through the extra.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, NotificationCleanMainActivity.class);
        if (context instanceof NotificationListenerService) {
            // A NotificationListenerService is not an Activity, so starting an activity from it
            // needs FLAG_ACTIVITY_NEW_TASK. An Activity context gets no flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(KEY_REMIND_OPEN_SUCCESS, true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_clean_main);

        List<TitleBar.ButtonItem> buttonItems = new ArrayList<>();
        // Title bar settings button that opens the notification clean settings screen.
        buttonItems.add(new TitleBar.ButtonItem(new TitleBar.IconSpec(R.drawable.ic_vector_settting), new TitleBar.TextSpec(R.string.setting), new TitleBar.ItemActionListener() {
            @Override
            public void onAction() {
                Intent intent = new Intent(NotificationCleanMainActivity.this, NotificationCleanSettingActivity.class);
                startActivity(intent);
            }
        }));
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.title_notification_clean)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NotificationCleanMainActivity.this.finish();
                    }
                })
                .setButtonItems(buttonItems)
                .apply();

        recyclerView = (ThinkRecyclerView) findViewById(R.id.rv_junk_notifications);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new NotificationCleanAdapter(this);
        adapter.listener = itemActionListener;
        recyclerView.setAdapter(adapter);
        // The empty layout is tied to the adapter here. The clean-all click detaches it again
        // before rows are removed.
        recyclerView.setEmptyView(findViewById(R.id.rl_empty_view), adapter);

        successLayout = (RelativeLayout) findViewById(R.id.rl_success);
        successText = (TextView) findViewById(R.id.tv_success);
        successImage = (ImageView) findViewById(R.id.iv_ok);

        // Swipe gestures on the list are routed to the adapter through this callback.
        NotificationSwipeCallback callback = new NotificationSwipeCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        cleanAllButton = (Button) findViewById(R.id.btn_clean_all);
        cleanAllButton.setOnClickListener(cleanAllClickListener);

        handler = new Handler();

        Context context = this;
        // Opens the guide with request code 101 when notification access is missing or the feature
        // is disabled. onActivityResult closes this screen when the guide returns 102.
        if (!PermissionGuideUtils.isNotificationGranted(context)
                || !NotificationCleanPrefs.isEnabled(NotificationCleanManager.getInstance(context).appContext)) {
            Intent intent = new Intent(this, NotificationCleanGuideActivity.class);
            startActivityForResult(intent, 101);
        }

        Intent intent = getIntent();
        handleIntent(intent);

        // Shows ads for this task-result config as soon as the screen is created.
        TaskResultActivity.showAds(this, taskResultConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The same guard as in onCreate, because a reused instance receives new intents here
        // instead of going through onCreate again.
        Context context = this;
        if (!PermissionGuideUtils.isNotificationGranted(context)
                || !NotificationCleanPrefs.isEnabled(NotificationCleanManager.getInstance(context).appContext)) {
            Intent jumpIntent = new Intent(this, NotificationCleanGuideActivity.class);
            startActivityForResult(jumpIntent, 101);
        }

        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Detaches the cursor from the adapter before the activity is torn down. The null check
        // covers destruction before onCreate assigned the adapter.
        if (adapter != null) {
            adapter.setCursor(null);
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the guide's result 102 ends this screen. Any other result leaves the list open.
        if (requestCode == 101 && resultCode == 102) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (isAnimatingSuccess) {
            // In the animation, prohibit back
            return;
        }
        super.onBackPressed();
    }

    /**
     * Only turns the guide preference on. A false or missing extra leaves it unchanged, so it is
     * turned off only by onGuideClick.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            boolean remindOpenSuccess = intent.getBooleanExtra(KEY_REMIND_OPEN_SUCCESS, false);
            if (remindOpenSuccess) {
                NotificationCleanPrefs.setShowOpenSuccessInList(this, true);
            }
        }
    }

    @Override
    public void showNotificationInfo(JunkNotificationCursor cursor) {
        // When the feature is disabled, the list is emptied and the guide hidden without using the
        // cursor. The early return also leaves the clean-all button visibility as it was.
        if (!NotificationCleanPrefs.isEnabled(NotificationCleanManager.getInstance(this).appContext)) {
            adapter.setCursor(null);
            adapter.setShowGuide(false);
            adapter.notifyDataSetChanged();
            return;
        }

        LOG.debug("=> showJunkNotifications with list size: " + cursor.getCount());
        // This only turns the guide row on. Once the guide pref is false, a guide row already
        // showing is left as it is here.
        if (NotificationCleanPrefs.isShowOpenSuccessInList(this)) {
            adapter.setShowGuide(true);
        }

        adapter.setCursor(cursor);
        adapter.notifyDataSetChanged();

        // The clean-all button is hidden whenever there is nothing to clean, including when the
        // guide row is the only item, if isEmpty ignores it.
        if (adapter.isEmpty()) {
            cleanAllButton.setVisibility(View.GONE);
        } else {
            cleanAllButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showCleanComplete() {
        // After a clean completes, the list is refreshed by asking the presenter to load
        // notifications again.
        presenterHolder.getPresenter().loadNotifications();
    }

    @Override
    public Context provideContext() {
        return this;
    }

    @Override
    public void onCleanFinished() {
        // Scrolls to the top because removals always take position 0. Interaction is disabled so
        // touches cannot change the list mid-animation.
        recyclerView.smoothScrollToPosition(0);
        recyclerView.setIsInteractive(false);

        remainingItemCount = adapter.getItemCount();
        // This count is taken before any row is removed because remainingItemCount and the adapter
        // shrink during the animation. The success text and the result subtitle both show this
        // value: the notifications, without the guide row.
        junkNotificationCount = adapter.getItemViewType(0) == 1 ? adapter.getItemCount() - 1 : adapter.getItemCount();

        // The first removal runs 300 ms after this, then each further step 500 ms apart.
        animationStep = 1;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scheduleItemRemoval();
            }
        }, 300);
    }

    // Removes the top item step by step, at most five times, then clears the list
    private void scheduleItemRemoval() {
        // Example with 3 rows: the count goes 3→2, 2→1 and 1→0 with offsets 1, 2 and 3. The next
        // run sees 0 and finishes. With 8 rows, the fifth removal leaves animationStep at 6, so
        // finishItemRemoval clears the remaining 3 at once. Each posted run checks isFinishing, so
        // a closed screen stops the chain.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NotificationCleanMainActivity.this.isFinishing()) {
                    return;
                }

                if (remainingItemCount > 0) {
                    remainingItemCount--;
                    // offset is set to the number of rows removed so far, including this one. The
                    // cursor itself is not changed here; only the adapter is told the top row is
                    // gone.
                    adapter.offset = animationStep;
                    animationStep++;

                    adapter.notifyItemRemoved(0);
                    if (animationStep <= 5) {
                        scheduleItemRemoval();
                    } else {
                        finishItemRemoval();
                    }
                } else {
                    finishItemRemoval();
                }
            }
        }, 500);
    }

    private void finishItemRemoval() {
        // offset is reset before the cursor is dropped, so the full refresh starts from a clean
        // adapter state.
        adapter.offset = 0;
        adapter.setCursor(null);
        adapter.notifyDataSetChanged();

        // Waits 500 ms after the list is cleared before the success view appears.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NotificationCleanMainActivity.this.isFinishing()) {
                    return;
                }

                showCleanSuccess();
            }
        }, 500);
    }

    private void showCleanSuccess() {
        NotificationCleanAllCompleteEvent event = new NotificationCleanAllCompleteEvent();
        // Tells other EventBus subscribers that the clean-all run has finished.
        EventBus.getDefault().post(event);

        // INVISIBLE, unlike GONE, keeps the button's space in the layout.
        cleanAllButton.setVisibility(View.INVISIBLE);

        //show success text and clean image
        successLayout.setVisibility(View.VISIBLE);
        successText.setVisibility(View.VISIBLE);
        successText.setText(getString(R.string.desc_clean_junk_notification_success, junkNotificationCount));
        successImage.setVisibility(View.VISIBLE);
        // Scales the check image from 0 to 1 over one second with ease-in-out timing.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                successImage.setScaleX(value);
                successImage.setScaleY(value);
            }
        });
        animator.setDuration(1000);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimatingSuccess = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The flag is cleared before the isFinishing check, so back is re-enabled even if
                // the screen is already closing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isAnimatingSuccess = false;

                        if (NotificationCleanMainActivity.this.isFinishing()) {
                            return;
                        }

                        StringPair subtitleStringPair = new StringPair(getString(R.string.title_notification_clean),
                                getString(R.string.desc_clean_junk_notification_success, junkNotificationCount));
                        // Opens the result screen with the same count text used in the success
                        // message. The check image goes along with it, and finish() keeps back
                        // from returning to this emptied list.
                        TaskResultActivity.start(NotificationCleanMainActivity.this,
                                5, subtitleStringPair, taskResultConfig, successImage);
                        finish();
                    }
                }, 500);
            }
        });

        animator.start();
    }
}
