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

/**
 * 结果卡片的构造器
 */
public class ResultCardBuilder {

    /**
     * Shared with the card click listeners, which log through it when they ignore a tap.
     */
    static final ThLogger logger = ThLogger.forClass(ResultCardBuilder.class);

    public Context context;
    public int cardType;
    public String cardName;

    /**
     * cardType 4 makes the click listeners log entries as "MainPageCard"; any other value logs
     * "TaskResultCard".
     */
    public ResultCardBuilder(Context context, int cardType, String cardName) {
        this.context = context;
        this.cardType = cardType;
        this.cardName = cardName;
    }

    /**
     * Only MessageResult cards get a color, and only they advance the index. The colors cycle
     * through five entries, so the seventh message card gets card_bg_color_2 (index 6 % 5 = 1).
     */
    public final void assignCardColors(List<BaseTaskResult> taskResults) {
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
        // Any sortOrder other than 1, including 0 or negative values, counts as low priority.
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
        // High-priority cards always come first in the returned list.
        displayCards.addAll(selectedHighPriorityCards);
        displayCards.addAll(selectedLowPriorityCards);

        return displayCards;
    }

    /**
     * Picks without repeats, because each pick is removed from sourceList. This changes the
     * caller's list, which is why pickDisplayCards passes its own copies. When the list has
     * pickCount items or fewer, all of them are returned in their original order.
     */
    private static List<BaseTaskResult> pickRandom(List<BaseTaskResult> sourceList, int pickCount) {
        List<BaseTaskResult> pickedList = new ArrayList<>();

        if (sourceList.size() > pickCount) {
            Random rand = new Random();
            for (int i = 0; i < pickCount; i++) {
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
     * Keeps the input order and any duplicates. An empty array gives an empty list.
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
        card.title = context.getString(R.string.self_products_title,
                context.getString(R.string.app_name));
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android throws.
        card.learnMoreAction = new CardClickListener() {
            @Override
            public final void onCardClick(View v) {
                Intent intent = new Intent(context, ThinkAppWallActivity.class);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        };

        card.products = new ArrayList<>();
        List<PromotionApp> promotionApps = AppPromotionController.getInstance(context).getPromotionApps();
        // Apps that are already installed are skipped, so products can be empty if every promoted
        // app is installed.
        for (PromotionApp promotionApp : promotionApps) {
            if (promotionApp.installed) {
                logger.debug("PromoteApp is installed, don't startAnimation, package: " + promotionApp.packageName);
                continue;
            }
            SelfProductResult.ProductItem productItem = new SelfProductResult.ProductItem();
            productItem.productId = promotionApp.packageName;
            productItem.iconUrl = promotionApp.appIconUrl;
            productItem.appName = promotionApp.displayName;
            productItem.url = promotionApp.landingUrl;

            card.products.add(productItem);
        }

        // A tap anywhere on the card does the same thing as the learn-more action.
        card.clickAction = card.learnMoreAction;

        return card;
    }
}
