/*
 * Builds the notification's RemoteViews from the current Wi-Fi and torch state. The stored toolbar
 * style picks one of three layouts. Fixed icons and labels are then set, a 1 by 54 dp divider
 * bitmap is filled for that style, and each cell gets a PendingIntent. Four cells open the
 * configured entry activity with a feature action and source "Toolbar", one opens
 * FlashlightActivity, and the Wi-Fi cell sends a broadcast. The builder is a singleton that holds
 * the application context and keeps the most recently built views in its public remoteViews field.
 */
package com.alsato.boost.toolbar.core;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.alsato.boost.BoostManager;
import com.alsato.boost.res.R;
import com.alsato.boost.toolbar.ToolbarPrefs;
import com.alsato.boost.toolbar.ui.activity.FlashlightActivity;
import com.welvelix.common.util.DensityUtils;

public class NotificationViewBuilder {
    public Context context;

    public RemoteViews remoteViews;

    @SuppressLint("StaticFieldLeak")
    private static volatile NotificationViewBuilder sInstance;

    /**
     * Double-checked locking on the volatile field creates a single instance; the context passed
     * on later calls is ignored.
     */
    public static NotificationViewBuilder getInstance(Context context) {
        if (sInstance == null) {
            synchronized (NotificationViewBuilder.class) {
                if (sInstance == null) {
                     sInstance = new NotificationViewBuilder(context);
                }
            }
        }

        return sInstance;
    }

    private NotificationViewBuilder(Context context) {
        this.context = context.getApplicationContext();
    }


    /**
     * A new RemoteViews is created on each call, so nothing from an earlier build carries over.
     * The two flags only choose the on or off icons for Wi-Fi and torch.
     */
    public final RemoteViews buildRemoteViews(boolean isWifiOn, boolean isTorchOn) {
        // 创建RemoteViews，用来显示在通知栏上
        int toolbarStyle = ToolbarPrefs.getNotificationToolbarStyle(context);
        switch (toolbarStyle) {
            case 1: {
                remoteViews = new RemoteViews(context.getPackageName(),
                        R.layout.service_notification_default);
                break;
            }
            case 2: {
                remoteViews = new RemoteViews(context.getPackageName(),
                        R.layout.service_notification_white);
                break;
            }
            case 3: {
                remoteViews = new RemoteViews(context.getPackageName(),
                        R.layout.service_notification_dark);
                break;
            }
            // Any stored style outside 1 to 3, such as 0 or 4, falls back to the same default
            // layout as style 1.
            default: {
                remoteViews = new RemoteViews(context.getPackageName(),
                        R.layout.service_notification_default);
                break;
            }
        }

        BoostManager.BoostConfig config = BoostManager.getInstance().config;

        // 设置Logo显示
        remoteViews.setViewVisibility(R.id.iv_logo, View.GONE);
        remoteViews.setImageViewResource(R.id.iv_feature_main,
                R.drawable.ic_notification_junk_clean);
        remoteViews.setTextViewText(R.id.tv_feature_main,
                context.getString(R.string.clean));
        remoteViews.setImageViewResource(R.id.iv_feature_1,
                R.drawable.ic_notification_boost);
        remoteViews.setImageViewResource(R.id.iv_feature_2,
                R.drawable.ic_notification_cpu);
        remoteViews.setImageViewResource(R.id.iv_feature_3, isWifiOn ?
                R.drawable.ic_notification_wifi_on :
                R.drawable.ic_notification_wifi_off);
        remoteViews.setImageViewResource(R.id.iv_feature_4, isTorchOn ?
                R.drawable.ic_notification_torch_on :
                R.drawable.ic_notification_torch_off);

        // The divider is 1 dp wide and 54 dp tall, with both converted to pixels for the current
        // screen.
        Bitmap bitmap =
                Bitmap.createBitmap(DensityUtils.dpToPx(context, 1.0F), DensityUtils
                        .dpToPx(context, 54.0F), Bitmap.Config.ARGB_8888);
        // Only the dark style (3) gets the dark grey divider. The default and white styles, and
        // any fallback value, share the light grey one.
        if (toolbarStyle == 3) {
            bitmap.eraseColor(Color.parseColor("#333333"));
        } else {
            bitmap.eraseColor(Color.parseColor("#E6E6E6"));
        }

        remoteViews.setImageViewBitmap(R.id.iv_divider, bitmap);

        // All four feature intents target the same entry activity and differ only by action, so
        // that activity tells the features apart by the action string.
        Intent intent = new Intent(context, BoostManager.getInstance().config.getEnterActivityClass());
        intent.setAction("action_jump_feature_page_junk_clean");
        intent.putExtra("source", "Toolbar");

        Intent toBoostIntent = new Intent(context, BoostManager.getInstance().config.getEnterActivityClass());
        toBoostIntent.setAction("action_jump_feature_page_phone_booster");
        toBoostIntent.putExtra("source", "Toolbar");

        Intent toCPUCoolerIntent = new Intent(context, BoostManager.getInstance().config.getEnterActivityClass());
        toCPUCoolerIntent.setAction("action_jump_feature_page_cpu_cooler");
        toCPUCoolerIntent.putExtra("source", "Toolbar");

        Intent toNetAnalysisIntent = new Intent(context, BoostManager.getInstance().config.getEnterActivityClass());
        toNetAnalysisIntent.setAction("action_jump_feature_page_network_analysis");
        toNetAnalysisIntent.putExtra("source", "Toolbar");

        Intent flashlightIntent = new Intent(context, FlashlightActivity.class);
        flashlightIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // On API 21 and later, FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and
        // replaces its extras. On older versions, an existing one is cancelled and a new one is
        // created.
        int flag = PendingIntent.FLAG_CANCEL_CURRENT;
        if (Build.VERSION.SDK_INT >= 21 /*Build.VERSION_CODES.LOLLIPOP*/) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // From API 31 every PendingIntent must say whether it is mutable; these are never filled in.
        flag |= PendingIntent.FLAG_IMMUTABLE;

        // All use request code 0. They stay distinct PendingIntents because Intent matching
        // compares action and component, and these differ for each cell.
        PendingIntent junkCleanPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, flag);
        PendingIntent boostPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, toBoostIntent, flag);
        PendingIntent cpuPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, toCPUCoolerIntent, flag);
        PendingIntent netAnalysisPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, toNetAnalysisIntent, flag);
        PendingIntent flashlightPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, flashlightIntent, flag);

        // The Wi-Fi cell sends a broadcast instead of opening a screen, so toggling depends on a
        // receiver registered for "action_switch_wifi". It is sent to this app only, as the
        // receiver is not exported.
        PendingIntent switchWifiPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, new Intent("action_switch_wifi").setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The view ids match the icons set above: feature_1 boosts, feature_2 cools the CPU,
        // feature_3 toggles Wi-Fi and feature_4 opens the flashlight screen.
        remoteViews.setOnClickPendingIntent(R.id.ll_main, junkCleanPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.ll_feature_2, cpuPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.ll_feature_1, boostPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.ll_feature_3, switchWifiPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.ll_feature_4, flashlightPendingIntent);
        // v_network gets no icon or text here; it only receives the network analysis intent.
        remoteViews.setOnClickPendingIntent(R.id.v_network, netAnalysisPendingIntent);

        return remoteViews;
    }
}
