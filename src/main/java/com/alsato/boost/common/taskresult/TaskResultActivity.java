/*
 * Shows the screen that follows a finished task. The screen has a title and message, a success
 * icon, a list of suggestion cards for other features, and interstitial ads. onCreate reads the
 * extras that start() writes. It builds MessageResult cards, leaving out any feature that is
 * already on or that matches the builder's cardType. It passes the list through ResultCardBuilder,
 * adds a self-product card and an ad card, and turns each result into a card view. A one-shot
 * layout listener then moves and scales an icon from its position on the previous screen onto the
 * result icon, and the animating flag blocks Back until that ends. The page-exit interstitial is
 * loaded in onCreate and shown in finish(). goToMain may open the configured exit activity, either
 * from a delayed task or from finish().
 */
package com.alsato.boost.common.taskresult;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsato.boost.BoostManager;
import com.alsato.boost.applock.AppLockHelper;
import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.autoboost.business.AutoBoostManager;
import com.alsato.boost.chargemonitor.core.BatteryUtils;
import com.alsato.boost.chargemonitor.core.ChargeMonitorManager;
import com.alsato.boost.common.CommonSettings;
import com.alsato.boost.common.FeatureSwitchHelper;
import com.alsato.boost.common.PermissionGuideUtils;
import com.alsato.boost.common.taskresult.model.AdResult;
import com.alsato.boost.common.taskresult.model.BaseTaskResult;
import com.alsato.boost.common.taskresult.model.MessageResult;
import com.alsato.boost.common.taskresult.model.SelfProductResult;
import com.alsato.boost.common.taskresult.model.StringPair;
import com.alsato.boost.common.taskresult.model.TaskResultCardConfig;
import com.alsato.boost.common.taskresult.view.AdResultView;
import com.alsato.boost.common.taskresult.view.BaseResultCard;
import com.alsato.boost.common.taskresult.view.MessageResultView;
import com.alsato.boost.common.taskresult.view.ResultContainer;
import com.alsato.boost.common.taskresult.view.SelfProductView;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.alsato.boost.common.util.DateHelper;
import com.alsato.boost.lib.R;
import com.alsato.boost.notificationclean.filter.NotificationCleanManager;
import com.alsato.boost.notificationclean.filter.NotificationCleanPrefs;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.model.MemoryInfo;
import com.alsato.boost.toolbar.ToolbarPrefs;
import com.alsato.boost.toolbar.core.ToolbarController;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.DensityUtils;
import com.welvelix.common.util.FileUtils;
import com.welvelix.common.util.UrlEncoder;
import com.welvelix.license.billing.LicenseController;

import java.util.ArrayList;
import java.util.List;

/**
 * Lives only between start() and finish(): every piece of state is read from the launch intent in
 * onCreate, and the card views built there are unbound in onDestroy.
 */
public class TaskResultActivity extends BaseCleanLibActivity {

    static final ThLogger logger = ThLogger.forClass(TaskResultActivity.class);

    /**
     * Set to true when the transition animation starts and back to false when it ends;
     * onBackPressed ignores Back while it is true.
     */
    boolean animating = false;

    private String title;

    private String message;
    /**
     * Read from the intent with a default of 2 when the extra is absent, and handed to
     * ResultCardBuilder together with the native ad key.
     */
    private int source;

    /**
     * Ad presenter keys copied from TaskResultCardConfig through the intent; when a key is null or
     * empty, the ad it names is never loaded or shown.
     */
    private String nativeTopCardAdKey;

    private String interstitialPageExitAdKey;

    String interstitialTaskFinishAdKey;

    /**
     * Created in onCreate and added into R.id.ll_cards; its cards list records every bound card
     * view so that onDestroy can unbind them.
     */
    private ResultContainer cardContainer;

    /**
     * Full-screen backdrop that fades from alpha 1 to 0 during the transition and is then set to
     * GONE.
     */
    View transitionBackground;

    /**
     * Copy of the success icon that starts at the caller's icon height and animates onto the
     * result icon; it is hidden when the animation ends.
     */
    ImageView transitionOkIcon;

    /**
     * Launches the screen with everything onCreate needs as intent extras: stringPair.first
     * becomes the title, stringPair.second the message, and the three ad keys come from
     * cardConfig. transitionOkImageView must already be laid out, because its on-screen position
     * is read here.
     */
    public static void start(BaseCleanLibActivity activity, int source, StringPair stringPair,
                             TaskResultCardConfig cardConfig, ImageView transitionOkImageView) {
        Intent intent = new Intent(activity, TaskResultActivity.class);
        intent.putExtra("title", stringPair.first);
        intent.putExtra("message", stringPair.second);
        intent.putExtra("source", source);
        intent.putExtra("ad_presenter_str_native_top_card", cardConfig.nativeTopCardAdKey);
        intent.putExtra("ad_presenter_str_interstitial_page_exit", cardConfig.interstitialPageExitAdKey);
        intent.putExtra("ad_presenter_str_interstitial_task_finish", cardConfig.interstitialTaskFinishAdKey);

        // getLocationOnScreen fills {x, y}; only y is sent, since the transition icon keeps its
        // own horizontal position until the animation moves it.
        int[] location = new int[2];
        transitionOkImageView.getLocationOnScreen(location);
        intent.putExtra("result_view_y", location[1]);
        activity.startActivity(intent);
        // Passing 0 for both animations turns off the window transition, so the icon animation
        // inside the new layout stands in for it and appears continuous with the previous screen.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Warms up the ads a caller expects to use before calling start(), so they can be ready when
     * this screen shows them. It does nothing when activity is null.
     */
    public static void showAds(Activity activity, TaskResultCardConfig config) {
        if (activity == null) {
            return;
        }

        AdManager adManager = AdManager.getInstance();

        // The native top-card ad is preloaded only when its presenter is enabled; both
        // interstitials are loaded whenever their keys are non-empty.
        if (!TextUtils.isEmpty(config.nativeTopCardAdKey)) {
            if (adManager.isPresenterEnabled(config.nativeTopCardAdKey)) {
                adManager.preloadAd(activity, config.nativeTopCardAdKey);
            }
        }

        if (!TextUtils.isEmpty(config.interstitialPageExitAdKey)) {
            AdManager.getInstance().loadInterstitialAd(activity, config.interstitialPageExitAdKey);
        }

        if (!TextUtils.isEmpty(config.interstitialTaskFinishAdKey)) {
            AdManager.getInstance().loadInterstitialAd(activity, config.interstitialTaskFinishAdKey);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_task_result);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        message = intent.getStringExtra("message");
        // When the extra is missing, 2 is used as the source.
        source = intent.getIntExtra("source", 2);

        nativeTopCardAdKey = intent.getStringExtra("ad_presenter_str_native_top_card");
        interstitialPageExitAdKey = intent.getStringExtra("ad_presenter_str_interstitial_page_exit");
        interstitialTaskFinishAdKey = intent.getStringExtra("ad_presenter_str_interstitial_task_finish");

        // Counts every time this screen is created; goToMain later stores this count as the
        // operation count at which the prompt was shown.
        CommonSettings.setTaskResultShowTimes(this, CommonSettings.getTaskResultShowTimes(this) + 1);

        TitleBar titleBar = findViewById(R.id.title_bar);
        // The title bar's back button calls finish() directly, so it skips the animating check in
        // onBackPressed but still goes through the exit-ad logic in finish().
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, title)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).apply();

        final ImageView iconImageView = findViewById(R.id.iv_result_icon);
        // This icon is made invisible further down and reappears only when the transition
        // animation ends.
        iconImageView.setImageResource(R.drawable.ic_vector_success);

        TextView messageTextView = findViewById(R.id.tv_result_message);
        messageTextView.setText(message);

        LinearLayout cardsContainer = findViewById(R.id.ll_cards);
        cardContainer = new ResultContainer(this);
        cardsContainer.addView(cardContainer);

        // Every card below reads strings and services through cardBuilder.context, which is the
        // container's context, that is, this activity.
        ResultCardBuilder cardBuilder = new ResultCardBuilder(cardContainer.getContext(), source, nativeTopCardAdKey);
        List<BaseTaskResult> results = new ArrayList<>();

        // Each card below is added only when its feature is available but not active. Each one
        // records a sortOrder of 1 or 2 before ResultCardBuilder.pickDisplayCards chooses from the
        // list.
        if (FeatureSwitchHelper.isAutoBoostEnabled() && !AutoBoostManager.getInstance(cardBuilder.context).shouldAutoBoost()) {
            MessageResult card = new MessageResult();
            card.iconResId = R.drawable.ic_vector_phone_boost;
            card.title = cardBuilder.context.getString(R.string.title_auto_boost);
            card.content = cardBuilder.context.getString(R.string.enable_auto_boost_desc);
            card.buttonText = cardBuilder.context.getString(R.string.enable);
            card.buttonAction = new ResultCardBuilder.EnableAutoBoostClickListener(cardBuilder);
            card.clickAction = card.buttonAction;
            card.sortOrder = 1;
            results.add(card);
        }

        if (FeatureSwitchHelper.isChargeMonitorEnabled() && !ChargeMonitorManager.getInstance(cardBuilder.context).isMonitoringEnabled()) {
            MessageResult card = new MessageResult();
            card.iconResId = R.drawable.ic_vector_battery;
            card.title = cardBuilder.context.getString(R.string.charge_monitor);
            card.content = cardBuilder.context.getString(R.string.enable_charge_monitor_desc);
            card.buttonText = cardBuilder.context.getString(R.string.enable);
            card.buttonAction = new ResultCardBuilder.EnableChargeMonitorClickListener(cardBuilder);
            card.clickAction = card.buttonAction;
            card.sortOrder = 1;
            results.add(card);
        }

        // This card is left out when cardType equals 5, as well as when notification cleaning is
        // already enabled.
        if (cardBuilder.cardType != 5
                && !NotificationCleanPrefs.isEnabled(NotificationCleanManager.getInstance(cardBuilder.context).appContext)) {
            MessageResult card = new MessageResult();
            card.iconResId = R.drawable.ic_vector_notification_clean;
            card.title = cardBuilder.context.getString(R.string.title_notification_clean);
            card.content = cardBuilder.context.getString(R.string.enable_notification_cleaner_desc);
            card.buttonText = cardBuilder.context.getString(R.string.enable);
            card.buttonAction = new ResultCardBuilder.EnableNotificationCleanClickListener(cardBuilder);
            card.clickAction = card.buttonAction;
            card.sortOrder = 1;
            results.add(card);
        }

        // Suggests app lock only while it is off and the recommender returns at least one package
        // name.
        if (!AppLockSettings.isAppLockEnabled(cardBuilder.context)) {
            String[] packageNames = AppLockHelper.getInstance(cardBuilder.context).recommender.getRecommendedPackageNames();
            if (packageNames != null && packageNames.length > 0) {
                MessageResult card;
                if (packageNames != null && packageNames.length > 0) {
                    card = new MessageResult();
                    card.iconResId = R.drawable.ic_vector_lock;
                    card.title = cardBuilder.context.getString(R.string.title_app_lock);
                    // The plural string is chosen by the number of recommended packages and also
                    // receives that number as its argument, and the result is parsed as HTML. For
                    // example, 4 packages select the plural form for 4 and pass 4.
                    card.content = Html.fromHtml(cardBuilder.context.getResources()
                            .getQuantityString(R.plurals.title_notification_applock, packageNames.length,
                                    Integer.valueOf(packageNames.length)));
                    card.icons = cardBuilder.filterInstalledApps(packageNames);
                    // Set when there are more than 3 recommended names, even if fewer of them pass
                    // the installed-app filter on the line above.
                    card.hasMoreIcons = packageNames.length > 3;
                    card.buttonText = cardBuilder.context.getString(R.string.btn_notification_protect);
                    card.buttonAction = new ResultCardBuilder.ProtectAppsClickListener(cardBuilder);
                    card.clickAction = card.buttonAction;
                } else {
                    card = null;
                }
                if (card != null) {
                    card.sortOrder = 1;
                    results.add(card);
                }
            }
        }

        // The battery saver card is left out only when cardType equals 6.
        if (cardBuilder.cardType != 6) {
            MessageResult card = new MessageResult();
            card.iconResId = R.drawable.ic_vector_battery_saver;
            card.title = cardBuilder.context.getString(R.string.title_battery_saver);
            card.content = cardBuilder.context.getString(R.string.check_battery_saver_desc);
            card.buttonText = cardBuilder.context.getString(R.string.check);
            card.buttonAction = new ResultCardBuilder.BatterySaverClickListener(cardBuilder);
            card.clickAction = card.buttonAction;
            // Low battery makes this card more important
            card.sortOrder = BatteryUtils.getBatteryPercent(cardBuilder.context) < 40 ? 1 : 2;
            results.add(card);
        }

        // The memory card is left out when cardType equals 2; it shows a usage bar instead of
        // descriptive text.
        if (cardBuilder.cardType != 2) {
            MessageResult card = new MessageResult();
            card.iconResId = R.drawable.ic_vector_memory;
            card.title = cardBuilder.context.getString(R.string.memory_space);
            MemoryInfo memoryInfo = PhoneBoostManager.getInstance(cardBuilder.context).boostManager.getMemoryInfo();
            card.content = UrlEncoder.formatFileSize(memoryInfo.getUsedBytes()) + "/" + UrlEncoder.formatFileSize(memoryInfo.totalBytes);
            card.showProgress = true;
            // The percentage uses integer math on longs, so it rounds down. For example, 3 GB used
            // of 4 GB gives 300/4 = 75, which is at least 60 and so selects orange. A total of 0
            // yields 0 instead of dividing by zero.
            card.progress = memoryInfo.totalBytes == 0L ? 0 : (int) (memoryInfo.getUsedBytes() * 100L / memoryInfo.totalBytes);
            int foregroundColorRes = card.progress >= 60 ? R.color.progress_foreground_orange
                    : R.color.progress_foreground_blue;
            card.progressColor = ContextCompat.getColor(cardBuilder.context, foregroundColorRes);
            card.progressBackgroundColor = ContextCompat.getColor(cardBuilder.context, R.color.progress_background);
            card.buttonText = cardBuilder.context.getString(R.string.boost);
            card.buttonAction = new ResultCardBuilder.PhoneBoostClickListener(cardBuilder);
            card.clickAction = card.buttonAction;
            card.sortOrder = 2;
            results.add(card);
        }

        // The storage card is left out when cardType equals 1; it measures the volume at
        // Environment.getExternalStorageDirectory().
        if (cardBuilder.cardType != 1) {
            MessageResult card = new MessageResult();
            card.iconResId = R.drawable.ic_vector_storage;
            card.title = cardBuilder.context.getString(R.string.storage_space);
            FileUtils.StorageInfo storageInfo = FileUtils.getStorageInfo(Environment.getExternalStorageDirectory().getAbsolutePath());
            // Used space is the total minus the usable space, so space that exists but cannot be
            // used counts as used.
            long usedSize = storageInfo.totalSpace - storageInfo.usableSpace;
            long totalSize = storageInfo.totalSpace;
            String usedSizeText = UrlEncoder.formatFileSize(usedSize);
            String totalSizeText = UrlEncoder.formatFileSize(totalSize);
            // Storage turns orange only at 85 percent. For example, 50 GB used of 64 GB gives
            // 5000/64 = 78, which stays blue.
            card.progress = totalSize == 0L ? 0 : (int) (usedSize * 100L / totalSize);
            int foregroundColorRes = card.progress >= 85 ? R.color.progress_foreground_orange
                    : R.color.progress_foreground_blue;
            card.progressColor = ContextCompat.getColor(cardBuilder.context, foregroundColorRes);
            card.progressBackgroundColor = ContextCompat.getColor(cardBuilder.context, R.color.progress_background);
            card.showProgress = true;
            card.content = usedSizeText + "/" + totalSizeText;
            card.buttonText = cardBuilder.context.getString(R.string.clean);
            card.buttonAction = new ResultCardBuilder.CleanStorageClickListener(cardBuilder);
            card.clickAction = card.buttonAction;
            card.sortOrder = 2;
            results.add(card);
        }

        if (cardBuilder.cardType != 3) {
            MessageResult card = new MessageResult();
            card.iconResId = R.drawable.ic_vector_cpu_cooler;
            card.title = cardBuilder.context.getString(R.string.title_cpu_cooler);
            card.content = cardBuilder.context.getString(R.string.check_cpu_cooler_desc);
            card.buttonText = cardBuilder.context.getString(R.string.check);
            card.buttonAction = new ResultCardBuilder.CpuCoolerClickListener(cardBuilder);
            card.clickAction = card.buttonAction;
            card.sortOrder = 2;
            results.add(card);
        }

        if (!ToolbarPrefs.isNotificationToolbarEnabled(ToolbarController.getInstance(cardBuilder.context).context)) {
            MessageResult card = new MessageResult();
            card.iconResId = R.drawable.ic_vector_notification_toolbar;
            card.title = cardBuilder.context.getString(R.string.title_toolbar);
            card.content = cardBuilder.context.getString(R.string.enable_toolbar_desc);
            card.buttonText = cardBuilder.context.getString(R.string.enable);
            card.buttonAction = new ResultCardBuilder.EnableToolbarClickListener(cardBuilder);
            card.clickAction = card.buttonAction;
            card.sortOrder = 2;
            results.add(card);
        }

        if (cardBuilder.cardType != 7) {
            MessageResult card = new MessageResult();
            card.iconResId = R.drawable.ic_vector_network_analysis;
            card.title = cardBuilder.context.getString(R.string.title_network_analysis);
            card.content = cardBuilder.context.getString(R.string.check_network_analysis_desc);
            card.buttonText = cardBuilder.context.getString(R.string.check);
            card.buttonAction = new ResultCardBuilder.NetworkAnalysisClickListener(cardBuilder);
            card.clickAction = card.buttonAction;
            card.sortOrder = 2;
            results.add(card);
        }

        // The app manager card has no condition and is always added.
        MessageResult appManagerCard = new MessageResult();
        appManagerCard.iconResId = R.drawable.ic_vector_app_manager;
        appManagerCard.title = cardBuilder.context.getString(R.string.title_app_manager);
        appManagerCard.content = cardBuilder.context.getString(R.string.check_app_memory_desc);
        appManagerCard.buttonText = cardBuilder.context.getString(R.string.check);
        appManagerCard.buttonAction = new ResultCardBuilder.AppManagerClickListener(cardBuilder);
        appManagerCard.clickAction = appManagerCard.buttonAction;
        appManagerCard.sortOrder = 2;
        results.add(appManagerCard);

        // The notification permission card needs the context to be an Activity and the permission
        // to be missing.
        if (cardBuilder.context instanceof Activity && !PermissionGuideUtils.isNotificationGranted(cardBuilder.context)) {
            MessageResult card = new MessageResult();
            card.iconResId = R.drawable.ic_vector_permission;
            card.title = cardBuilder.context.getString(R.string.notification_permission);
            card.content = cardBuilder.context.getString(R.string.enable_notification_permission_desc);
            card.buttonText = cardBuilder.context.getString(R.string.enable);
            card.buttonAction = new ResultCardBuilder.NotificationPermissionClickListener(cardBuilder);
            card.clickAction = card.buttonAction;
            card.sortOrder = 2;
            results.add(card);
        }

        if (cardBuilder.cardType != 8) {
            MessageResult card = new MessageResult();
            card.iconResId = R.drawable.ic_vector_similar_photos;
            card.title = cardBuilder.context.getString(R.string.title_similar_photos);
            card.content = cardBuilder.context.getString(R.string.card_message_check_similar_photos);
            card.buttonText = cardBuilder.context.getString(R.string.check);
            card.buttonAction = new ResultCardBuilder.SimilarPhotosClickListener(cardBuilder);
            card.clickAction = card.buttonAction;
            card.sortOrder = 2;
            results.add(card);
        }

        // The list from pickDisplayCards, not the raw results, is colored, extended and rendered.
        List<BaseTaskResult> sortedResults = ResultCardBuilder.pickDisplayCards(results);
        cardBuilder.assignCardColors(sortedResults);
        // The single & evaluates isPro() every time. The self-product card goes in at index 2 only
        // when there are at least 2 cards, which keeps the index valid: with exactly 2 cards it is
        // appended at the end.
        if (!LicenseController.getInstance(cardBuilder.context).isPro() & sortedResults.size() >= 2) {
            sortedResults.add(2, cardBuilder.createSelfProductsCard());
        }
        // The ad card goes in first at index 0, which pushes the self-product card to the third
        // position. It is left out when cardName is empty or cardType equals 4.
        if (!TextUtils.isEmpty(cardBuilder.cardName) && cardBuilder.cardType != 4) {
            AdResult adResult = new AdResult();
            adResult.adPlacement = cardBuilder.cardName;
            sortedResults.add(0, adResult);
        }

        // Resetting cards here means onDestroy unbinds only the views created in this pass.
        cardContainer.removeAllViews();
        cardContainer.cards = new ArrayList<>();
        ContextHolder viewFactory = new ContextHolder(cardContainer.getContext());
        // Each result type gets its matching view class and its data; a result of any other type
        // gets no view and is skipped.
        for (BaseTaskResult result : sortedResults) {
            BaseResultCard cardView;
            if (result instanceof AdResult) {
                AdResultView adResultView = new AdResultView(viewFactory.context);
                cardView = adResultView;
                adResultView.setData((AdResult) result);
            } else if (result instanceof MessageResult) {
                MessageResultView messageResultView = new MessageResultView(viewFactory.context);
                cardView = messageResultView;
                messageResultView.setData((MessageResult) result);
            } else if (result instanceof SelfProductResult) {
                SelfProductView selfProductView = new SelfProductView(viewFactory.context);
                cardView = selfProductView;
                selfProductView.setData((SelfProductResult) result);
            } else {
                cardView = null;
            }
            if (cardView != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Each card gets a 5 dp margin on all four sides, converted to pixels for the
                // current screen density.
                int margin = DensityUtils.dpToPx(cardContainer.getContext(), 5.0F);
                params.setMargins(margin, margin, margin, margin);
                cardContainer.addView(cardView, params);
                // Binding happens after the view is attached, and each bound view is recorded so
                // that onDestroy can call unbindView on it.
                cardView.bindView();
                cardContainer.cards.add(cardView);
            }
        }

        transitionBackground = findViewById(R.id.v_transition_bg);
        transitionOkIcon = findViewById(R.id.iv_transition_ok);

        // Hiding the real icon leaves only the transition icon visible while it moves;
        // onAnimationEnd shows the real icon again.
        iconImageView.setVisibility(View.INVISIBLE);
        // The listener removes itself on the first layout pass. That pass places the transition
        // icon and then runs the move-and-scale animation from there.
        transitionOkIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // Guards the one-time placement of the transition icon at the caller's height.
            private boolean layoutDone = false;

            @Override
            public void onGlobalLayout() {
                // Removing the listener first means later layout passes, such as those caused by
                // cards changing size, cannot start the animation again.
                transitionOkIcon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (!layoutDone) {
                    // First layout: put the transition icon where the result view was on the previous screen
                    int y = getIntent().getIntExtra("result_view_y", 0) - AndroidUtils.getStatusBarHeight(TaskResultActivity.this);
                    transitionOkIcon.setY(y);
                    layoutDone = true;
                }

                // Move and scale the transition icon onto the result icon, fading out the background
                int[] iconLocationOnActivityRoot = new int[2];
                // The target is the result icon's top-left corner in window coordinates, with the
                // same status bar offset removed from y.
                iconImageView.getLocationInWindow(iconLocationOnActivityRoot);
                float endX = iconLocationOnActivityRoot[0];
                float endY = iconLocationOnActivityRoot[1] - AndroidUtils.getStatusBarHeight(TaskResultActivity.this);
                float currentX = transitionOkIcon.getX();
                float currentY = transitionOkIcon.getY();
                ObjectAnimator animatorX = ObjectAnimator.ofFloat(transitionOkIcon, View.X, currentX, endX);
                ObjectAnimator animatorY = ObjectAnimator.ofFloat(transitionOkIcon, View.Y, currentY, endY);

                // The scale is the ratio of the two icon widths. For example, a 48 px result icon
                // and a 96 px transition icon give 0.5.
                float scale = (float) iconImageView.getWidth() / (float) transitionOkIcon.getWidth();
                ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(transitionOkIcon, View.SCALE_X, scale);
                ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(transitionOkIcon, View.SCALE_Y, scale);

                // With the pivot at the top-left, scaling keeps that corner where X and Y put it,
                // so the shrunk icon lines up with the result icon's corner.
                transitionOkIcon.setPivotX(0f);
                transitionOkIcon.setPivotY(0f);

                ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(transitionBackground, View.ALPHA, 1.0f, 0.0f);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animatorX, animatorY, animatorScaleX, animatorScaleY, animatorAlpha);
                // All five animators run together for 500 ms: position, both scales, and the
                // backdrop fade.
                animatorSet.setDuration(500);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Hands over from the moving copy to the real icon, removes the backdrop,
                        // and allows Back again.
                        transitionOkIcon.setVisibility(View.GONE);
                        iconImageView.setVisibility(View.VISIBLE);
                        transitionBackground.setVisibility(View.GONE);
                        animating = false;
                    }
                });

                animatorSet.start();
            }
        });

        // The task-finish interstitial is shown 600 ms after creation, and not at all if the
        // activity is already finishing by then.
        if (!TextUtils.isEmpty(interstitialTaskFinishAdKey)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    AdManager.getInstance().showInterstitialAd(TaskResultActivity.this, interstitialTaskFinishAdKey);
                }
            }, 600L);
        }

        // The page-exit interstitial is loaded here and shown by finish().
        if (!TextUtils.isEmpty(interstitialPageExitAdKey)) {
            // Loading the page-exit ad early gives it time to be ready when finish() asks for it.
            AdManager.getInstance().loadInterstitialAd(this, interstitialPageExitAdKey);
        }

        // When the page-exit presenter is enabled, goToMain runs 1500 ms after creation instead of
        // from finish(). finish() calls goToMain only when this condition is false, so each case
        // uses just one of the two paths.
        if (!TextUtils.isEmpty(interstitialPageExitAdKey) && AdManager.getInstance().isPresenterEnabled(interstitialPageExitAdKey)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        logger.debug("Activity finished. Cancel showing rate");
                        return;
                    }

                    goToMain();
                }
            }, 1500L);
        }
    }

    /**
     * Opens the exit activity configured in BoostManager only when DateHelper.shouldShowPrompt
     * allows it, and then records the current task-result count as the count at which that prompt
     * was shown. It does not close this activity.
     */
    final void goToMain() {
        if (DateHelper.shouldShowPrompt(TaskResultActivity.this)) {
            Intent intent = new Intent(TaskResultActivity.this, BoostManager.getInstance().config.getExitActivityClass());
            startActivity(intent);

            CommonSettings.setOperationCountWhenShowRate(TaskResultActivity.this, CommonSettings.getTaskResultShowTimes(TaskResultActivity.this));
        }
    }

    /**
     * Unbinds every card view created in onCreate. The null checks cover the case where the
     * activity is destroyed before the cards exist. The permission guide is also requested here,
     * before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (cardContainer != null) {
            if (cardContainer.cards != null) {
                for (BaseResultCard cardView : cardContainer.cards) {
                    cardView.unbindView();
                }
            }
        }
        PermissionGuideUtils.showPermissionGuide(this);

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Asks for the permission guide every time the screen returns to the foreground.
        PermissionGuideUtils.showPermissionGuide(this);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the transition animation runs, so the icon and backdrop are
        // never left half-animated when the activity closes.
        if (!animating) {
            finish();
        }
    }

    @Override
    public void finish() {
        if (!TextUtils.isEmpty(interstitialPageExitAdKey)) {
            AdManager.getInstance().showInterstitialAd(this, interstitialPageExitAdKey);
        }

        if (TextUtils.isEmpty(interstitialPageExitAdKey) || !AdManager.getInstance().isPresenterEnabled(interstitialPageExitAdKey)) {
            goToMain();
        }

        super.finish();
    }
}
