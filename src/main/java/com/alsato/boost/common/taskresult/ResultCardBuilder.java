/*
 * Builds what result cards need: it colours message cards from a rotating palette, randomly picks
 * up to four cards to show with preference for sortOrder 1, filters package names down to
 * installed apps, and assembles a promotion card of promoted apps not yet installed. Each nested
 * click listener keeps a reference to the builder and reads its context and cardType when the
 * click happens, not when the listener is made. Most listeners open a feature screen and log an
 * entry event tagged by cardType. The enable listeners instead switch a feature on and remove the
 * clicked card view.
 */
package com.alsato.boost.common.taskresult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.core.content.ContextCompat;
import android.view.View;

import com.alsato.boost.applock.model.PackageItem;
import com.alsato.boost.resources.R;
import com.alsato.boost.common.taskresult.model.BaseTaskResult;
import com.alsato.boost.common.taskresult.model.MessageResult;
import com.alsato.boost.common.taskresult.model.SelfProductResult;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.think.AppPromotionController;
import com.welvelix.common.ad.think.AppPromotionController.PromotionApp;
import com.welvelix.common.ad.think.ui.ThinkAppWallActivity;
import com.welvelix.common.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import android.view.ViewGroup;
import com.alsato.boost.applock.AppLockHelper;
import com.alsato.boost.appmanager.ui.activity.AppManagerActivity;
import com.alsato.boost.autoboost.business.AutoBoostManager;
import com.alsato.boost.batterysaver.ui.activity.BatterySaverLandingActivity;
import com.alsato.boost.chargemonitor.core.ChargeMonitorManager;
import com.alsato.boost.common.EnterEventLogger;
import com.alsato.boost.common.ui.activity.BindNotificationDialogActivity;
import com.alsato.boost.cpucooler.ui.activity.CpuCoolerActivity;
import com.alsato.boost.junkclean.ui.activity.ScanJunkActivity;
import com.alsato.boost.networkanalysis.ui.activity.NetworkAnalysisMainActivity;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanGuideActivity;
import com.alsato.boost.phoneboost.ui.activity.ScanMemoryActivity;
import com.alsato.boost.similarphoto.ui.activity.SimilarPhotoMainActivity;
import com.alsato.boost.toolbar.core.ToolbarController;

/**
 * 结果卡片的构造器
 */
public class ResultCardBuilder {

    /**
     * Shared with the nested listeners, which log an error through it when they need an Activity
     * context and get another kind; also logs skipped promotion apps.
     */
    static final ThLogger logger = ThLogger.forClass(ResultCardBuilder.class);

    /**
     * Resolves colours and strings and starts activities; when it is not an Activity, launched
     * intents get a new-task flag and the two Activity-only listeners do nothing but log.
     */
    public Context context;
    /**
     * A value of 4 makes every listener log its entry source as MainPageCard; any other value logs
     * TaskResultCard.
     */
    public int cardType;
    public String cardName;

    public ResultCardBuilder(Context context, int cardType, String cardName) {
        this.context = context;
        this.cardType = cardType;
        this.cardName = cardName;
    }

    /**
     * Sets iconBackgroundColor on each MessageResult in list order, cycling through five palette
     * colours; other result types are skipped without using up a colour. For example, a list of
     * one other result followed by six messages gives the messages colours 1, 2, 3, 4, 5, 1.
     */
    public final void assignCardColors(List<BaseTaskResult> taskResults) {
        // The colours are looked up from the context on each call rather than cached.
        final int[] sColors = {
                ContextCompat.getColor(context, R.color.card_bg_color_1),
                ContextCompat.getColor(context, R.color.card_bg_color_2),
                ContextCompat.getColor(context, R.color.card_bg_color_3),
                ContextCompat.getColor(context, R.color.card_bg_color_4),
                ContextCompat.getColor(context, R.color.card_bg_color_5)
        };

        int colorIndex = 0;
        for (BaseTaskResult taskResult : taskResults) {
            // 给MessageCard依次循环设置图标背景颜色
            if (taskResult instanceof MessageResult) {
                ((MessageResult) taskResult).iconBackgroundColor = sColors[colorIndex % sColors.length];
                colorIndex++;
            }
        }
    }

    /**
     * 随机决定显示哪些卡片。
     */
    public static List<BaseTaskResult> pickDisplayCards(List<BaseTaskResult> taskResults) {
        // 分为两类卡片，sortOrder=1为高优先级的出现几率较高
        List<BaseTaskResult> highPriorityCards = new ArrayList<>();
        List<BaseTaskResult> lowPriorityCards = new ArrayList<>();
        // Any sortOrder other than 1 lands in the low-priority group. Both groups are fresh lists,
        // so the removals done by pickRandom shorten only them, never the caller's list.
        for (BaseTaskResult card : taskResults) {
            if (card.sortOrder == 1) {
                highPriorityCards.add(card);
            } else {
                lowPriorityCards.add(card);
            }
        }

        // 从高优先级的卡片中随机选出两个卡展示(如果一共不足2个则有多少展示多少)
        List<BaseTaskResult> selectedHighPriorityCards = pickRandom(highPriorityCards, 2);

        // 从低优先级的卡片中随机选出卡片，使总数补足4个
        List<BaseTaskResult> selectedLowPriorityCards = pickRandom(lowPriorityCards, 4 - selectedHighPriorityCards.size());

        // 合并选出的卡片
        List<BaseTaskResult> displayCards = new ArrayList<>();
        // High-priority picks come first in the result. Because at most two high cards are taken,
        // at least two low slots remain. With 1 high and 5 low cards, the 1 high plus 3 random low
        // cards are returned. With 3 high and 1 low, 2 random high plus the single low card give
        // only 3 cards. An empty input gives an empty list.
        displayCards.addAll(selectedHighPriorityCards);
        displayCards.addAll(selectedLowPriorityCards);

        return displayCards;
    }

    /**
     * When the source holds more than pickCount elements, returns pickCount distinct random ones
     * and removes each pick from sourceList so it cannot be chosen twice. Otherwise it returns
     * every element in the original order, unshuffled, and leaves sourceList as it was. A
     * pickCount of 0 with a non-empty source returns an empty list.
     */
    private static List<BaseTaskResult> pickRandom(List<BaseTaskResult> sourceList, int pickCount) {
        List<BaseTaskResult> pickedList = new ArrayList<>();

        if (sourceList.size() > pickCount) {
            Random rand = new Random();
            for (int i = 0; i < pickCount; i++) {
                // The bound shrinks after each removal, so the index always falls within the
                // remaining elements.
                int index = rand.nextInt(sourceList.size());
                pickedList.add(sourceList.get(index));
                sourceList.remove(index);
            }
        } else {
            pickedList.addAll(sourceList);
        }

        return pickedList;
    }

    /**
     * Keeps the given order and makes one PackageItem per installed name, so a repeated name gives
     * repeated items and an empty array gives an empty list.
     */
    public final List<PackageItem> filterInstalledApps(String[] packageNameList) {
        List<PackageItem> installedAppList = new ArrayList<>();
        for (String packageName : packageNameList) {
            if (AndroidUtils.isPackageInstalled(context, packageName)) {
                installedAppList.add(new PackageItem(packageName));
            }
        }
        return installedAppList;
    }

    /**
     * 推广卡片
     */
    public final BaseTaskResult createSelfProductsCard() {
        SelfProductResult card = new SelfProductResult();
        // The app name is passed as the format argument of the title string.
        card.title = context.getString(R.string.self_products_title,
                context.getString(R.string.app_name));
        // The anonymous listener reads the builder's context field when the user clicks, so
        // reassigning that field later changes which context starts the activity.
        card.learnMoreAction = new CardClickListener() {
            @Override
            public final void onCardClick(View v) {
                Intent intent = new Intent(context, ThinkAppWallActivity.class);
                // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
                // context such as the application context, so the flag is added only in that case.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        };

        card.products = new ArrayList<>();
        List<PromotionApp> promotionApps = AppPromotionController.getInstance(context).getPromotionApps();
        // Promotion apps already installed are skipped, so the product list is empty when all of
        // them are installed or none are returned.
        for (PromotionApp promotionApp : promotionApps) {
            if (promotionApp.installed) {
                logger.debug("PromoteApp is installed, don't startAnimation, package: " + promotionApp.packageName);
                continue;
            }
            SelfProductResult.ProductItem productItem = new SelfProductResult.ProductItem();
            // The package name serves as the product id.
            productItem.productId = promotionApp.packageName;
            productItem.iconUrl = promotionApp.appIconUrl;
            productItem.appName = promotionApp.displayName;
            productItem.url = promotionApp.landingUrl;

            card.products.add(productItem);
        }

        // Tapping anywhere on the card does the same as the learn-more action and opens the app
        // wall screen.
        card.clickAction = card.learnMoreAction;

        return card;
    }

    /**
     * Turns auto boost on directly instead of opening a screen, and logs no entry event.
     */
    public static final class EnableAutoBoostClickListener implements CardClickListener {

        final ResultCardBuilder builder;

        public EnableAutoBoostClickListener(ResultCardBuilder builder) {
            this.builder = builder;

        }

        @Override
        public final void onCardClick(View view) {
            // The feature is enabled before the card is removed. The cast needs the clicked view
            // to still have a ViewGroup parent at click time.
            AutoBoostManager.getInstance(builder.context).enableAutoBoost();

            // Dismiss this card from view
            ((ViewGroup)view.getParent()).removeView(view);
        }

    }

    /**
     * This and the launch listeners below share one pattern: build an intent for a feature screen,
     * add the new-task flag for a non-Activity context, start the screen, then log an entry event.
     */
    public static final class PhoneBoostClickListener implements CardClickListener {

        final ResultCardBuilder builder;

        public PhoneBoostClickListener(ResultCardBuilder builder) {
            this.builder = builder;

        }

        @Override
        public final void onCardClick(View view) {
            Intent intent = new Intent(builder.context, ScanMemoryActivity.class);
            if (!(builder.context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            builder.context.startActivity(intent);
            // The entry is logged only after startActivity returns; the source is MainPageCard
            // only when cardType is exactly 4.
            EnterEventLogger.logEnter("memory_boost", builder.cardType == 4 ? "MainPageCard" : "TaskResultCard");
        }

    }

    public static final class SimilarPhotosClickListener implements CardClickListener {

        final ResultCardBuilder builder;

        public SimilarPhotosClickListener(ResultCardBuilder builder) {
            this.builder = builder;

        }

        @Override
        public final void onCardClick(View view) {
            Intent intent = new Intent(builder.context, SimilarPhotoMainActivity.class);
            if (!(builder.context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            builder.context.startActivity(intent);
            // Logged under similar_photos, with the same cardType mapping as the other launch
            // listeners.
            EnterEventLogger.logEnter("similar_photos", builder.cardType == 4 ? "MainPageCard" : "TaskResultCard");
        }

    }

    public static final class CleanStorageClickListener implements CardClickListener {

        final ResultCardBuilder builder;

        public CleanStorageClickListener(ResultCardBuilder builder) {
            this.builder = builder;

        }

        @Override
        public final void onCardClick(View view) {
            Intent intent = new Intent(builder.context, ScanJunkActivity.class);
            if (!(builder.context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            builder.context.startActivity(intent);
            // Junk cleaning is entered through its scan screen and logged as junk_clean.
            EnterEventLogger.logEnter("junk_clean", builder.cardType == 4 ? "MainPageCard" : "TaskResultCard");
        }

    }

    public static final class AppManagerClickListener implements CardClickListener {

        final ResultCardBuilder builder;

        public AppManagerClickListener(ResultCardBuilder builder) {
            this.builder = builder;

        }

        @Override
        public final void onCardClick(View view) {
            Intent intent = new Intent(builder.context, AppManagerActivity.class);
            if (!(builder.context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            builder.context.startActivity(intent);
            // Logged as app_manager after the app manager screen is started.
            EnterEventLogger.logEnter("app_manager", builder.cardType == 4 ? "MainPageCard" : "TaskResultCard");
        }

    }

    /**
     * Enables the overcharge alert, then removes the card as the auto-boost listener does. It
     * opens no screen and logs no entry.
     */
    public static final class EnableChargeMonitorClickListener implements CardClickListener {

        final ResultCardBuilder builder;

        public EnableChargeMonitorClickListener(ResultCardBuilder builder) {
            this.builder = builder;

        }

        @Override
        public final void onCardClick(View view) {
            ChargeMonitorManager.getInstance(builder.context).enableOverchargeAlert();

            // Dismiss this card from view
            ((ViewGroup) view.getParent()).removeView(view);
        }

    }

    /**
     * Unlike the other enable listeners, this one opens a guide screen, keeps the card in place
     * and logs an entry event.
     */
    public static final class EnableNotificationCleanClickListener implements CardClickListener {

        final ResultCardBuilder builder;

        public EnableNotificationCleanClickListener(ResultCardBuilder builder) {
            this.builder = builder;

        }

        @Override
        public final void onCardClick(View view) {
            Intent intent = new Intent(builder.context, NotificationCleanGuideActivity.class);
            if (!(builder.context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            builder.context.startActivity(intent);
            EnterEventLogger.logEnter("notification_cleaner", builder.cardType == 4 ? "MainPageCard" : "TaskResultCard");
        }

    }

    public static final class EnableToolbarClickListener implements CardClickListener {

        final ResultCardBuilder builder;

        public EnableToolbarClickListener(ResultCardBuilder builder) {
            this.builder = builder;

        }

        @Override
        public final void onCardClick(View view) {
            // Shows the toolbar and then removes the card, so the clicked view needs a ViewGroup
            // parent here too.
            ToolbarController.getInstance(builder.context).showToolbar();

            // Dismiss this card from view
            ((ViewGroup) view.getParent()).removeView(view);
        }

    }

    public static final class NotificationPermissionClickListener implements CardClickListener
    {

        final ResultCardBuilder builder;

        public NotificationPermissionClickListener(ResultCardBuilder builder1)
        {
            builder = builder1;
        }

        @Override
        public final void onCardClick(View view)
        {
            // BindNotificationDialogActivity.start takes an Activity, so with any other context
            // the click only logs an error and nothing opens.
            if(!(builder.context instanceof Activity))
            {
                ResultCardBuilder.logger.error("Context must be Activity. Ignore Notification Permission card view.");
                return;
            } else
            {
                BindNotificationDialogActivity.start((Activity)builder.context);
                return;
            }
        }
    }

    public static final class CpuCoolerClickListener implements CardClickListener
    {

        final ResultCardBuilder builder;

        public CpuCoolerClickListener(ResultCardBuilder builder1)
        {
            builder = builder1;
        }

        @Override
        public final void onCardClick(View view)
        {
            Intent intent = new Intent(builder.context, CpuCoolerActivity.class);
            // The flag is added only for a non-Activity context, as in the other launch listeners.
            if(!(builder.context instanceof Activity))
                intent.addFlags(0x10000000);
            builder.context.startActivity(intent);
            // The ternary is the inverse of the one in the earlier listeners but maps the same
            // way: cardType 4 gives MainPageCard.
            EnterEventLogger.logEnter("cpu_cooler", builder.cardType != 4 ? "TaskResultCard" : "MainPageCard");
        }
    }

    public static final class ProtectAppsClickListener implements CardClickListener
    {

        final ResultCardBuilder builder;

        public ProtectAppsClickListener(ResultCardBuilder builder1)
        {
            builder = builder1;
        }

        @Override
        public final void onCardClick(View view)
        {
            // The setup flow is started from an Activity. With any other context the click logs an
            // error, skips the preparation and logs no entry event.
            if(!(builder.context instanceof Activity))
            {
                ResultCardBuilder.logger.error("Context must be Activity. Ignore AppLock card view.");
                return;
            } else
            {
                // prepareAppLock is called with the context first, then the setup flow is started,
                // and the entry is logged last.
                AppLockHelper.prepareAppLock(builder.context);
                AppLockHelper.startAppLockSetup((Activity)builder.context);
                EnterEventLogger.logEnter("app_lock", builder.cardType != 4 ? "TaskResultCard" : "MainPageCard");
                return;
            }
        }
    }

    public static final class BatterySaverClickListener implements CardClickListener
    {

        final ResultCardBuilder builder;

        public BatterySaverClickListener(ResultCardBuilder builder1)
        {
            builder = builder1;
        }

        @Override
        public final void onCardClick(View view)
        {
            // Opens the battery saver landing screen and logs the entry as battery_saver.
            Intent intent = new Intent(builder.context, BatterySaverLandingActivity.class);
            if(!(builder.context instanceof Activity))
                intent.addFlags(0x10000000);
            builder.context.startActivity(intent);
            EnterEventLogger.logEnter("battery_saver", builder.cardType != 4 ? "TaskResultCard" : "MainPageCard");
        }
    }

    public static final class NetworkAnalysisClickListener implements CardClickListener
    {

        final ResultCardBuilder builder;

        public NetworkAnalysisClickListener(ResultCardBuilder builder1)
        {
            builder = builder1;
        }

        @Override
        public final void onCardClick(View view)
        {
            // Opens the network analysis main screen and logs the entry as network_analysis,
            // following the same flag and logging steps.
            Intent intent = new Intent(builder.context, NetworkAnalysisMainActivity.class);
            if(!(builder.context instanceof Activity))
                intent.addFlags(0x10000000);
            builder.context.startActivity(intent);
            EnterEventLogger.logEnter("network_analysis", builder.cardType != 4 ? "TaskResultCard" : "MainPageCard");
        }
    }
}
