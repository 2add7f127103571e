package com.alsato.boost.shortcutboost.business;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Parcelable;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import android.text.TextUtils;

import com.alsato.boost.common.R;
import com.alsato.boost.shortcutboost.receiver.ShortcutReceiver;
import com.alsato.boost.shortcutboost.ui.activity.ShortcutBoostActivity;
import com.welvelix.common.ThLogger;

/**
 * 创建一个加速的快捷方式
 */
public class ShortcutCreator {

    private static final ThLogger logger = ThLogger.forClass(ShortcutCreator.class);

    public Context context;

    public ShortcutCreator(Context context) {
        this.context = context;
    }

    /**
     * Asks the launcher, through its install-shortcut broadcast, for a shortcut that opens
     * ShortcutBoostActivity.
     */
    public static void addShortcutLegacy(Context context) {
        logger.debug("add by Legacy method");
        Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 快捷方式名称
        addShortcutIntent.putExtra(android.content.Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.boost));
        // 不允许重复创建
        addShortcutIntent.putExtra("duplicate", false);
        // 快捷方式的图标
        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
                context.getApplicationContext(),
                R.drawable.ic_shortcutboost_logo);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        Intent startIntent = new Intent();
        startIntent.setClass(context, ShortcutBoostActivity.class);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, startIntent);
        context.sendBroadcast(addShortcutIntent);
    }

    public static void addShortcut(Context context) {
        // 首先检查launcher是否支持动态快捷方式的创建
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            // When the launcher cannot pin shortcuts, nothing is requested and nothing is
            // reported.
            return;
        }
        logger.debug("add by ShortcutManagerCompat");

        Intent pinShortcutInfo = new Intent(context, ShortcutBoostActivity.class);
        // Must have an action, up to the consumer to decide what to do with this
        pinShortcutInfo.setAction(Intent.ACTION_VIEW);
        // Fixed id "boost", so every request describes the same shortcut.
        ShortcutInfoCompat.Builder builder = new
                ShortcutInfoCompat.Builder(context, "boost");
        int icon = R.drawable.img_shortcut_boost;
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        // Fields are filled directly instead of through builder setters. The two checks below
        // require a non-empty label and at least one intent before use.
        IconCompat bitmapIcon = new IconCompat();
        bitmapIcon.mInt1 = icon;
        bitmapIcon.mObj1 = context;
        builder.mInfo.mIcon = bitmapIcon;
        String title = context.getString(R.string.boost);
        builder.mInfo.mLabel = title;
        builder.mInfo.mIntents = new
                Intent[]{pinShortcutInfo};
        if (TextUtils.isEmpty(builder.mInfo.mLabel)) {
            throw new IllegalArgumentException("Shortcut much have a non-empty label");
        }
        if (builder.mInfo.mIntents == null || builder.mInfo.mIntents.length == 0) {
            throw new IllegalArgumentException("Shortcut much have an intent");
        }
        ShortcutInfoCompat shortcutInfo = builder.mInfo;
        // ShortcutReceiver is told through this sender once the pin goes through. Request code 0
        // with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls.
        Intent realIntent = new Intent(context, ShortcutReceiver.class);
        final IntentSender intentSender = PendingIntent.getBroadcast(context, 0, realIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                .getIntentSender();
        // From API 26 the platform ShortcutManager pins directly, so the compat data is copied
        // into a platform ShortcutInfo.
        if (Build.VERSION.SDK_INT >= 26) {
            ShortcutManager mShortcutManager = context.getSystemService(ShortcutManager.class);
            android.content.pm.ShortcutInfo.Builder builden = new android.content.pm.ShortcutInfo.Builder(shortcutInfo.mContext, shortcutInfo.mId)
                    .setShortLabel(shortcutInfo.mLabel)
                    .setIntents(shortcutInfo.mIntents);
            if (shortcutInfo.mIcon != null) {
                IconCompat iconCompat = shortcutInfo.mIcon;
                android.graphics.drawable.Icon icon2 = null;
                // The icon is rebuilt according to the IconCompat type. An unknown type throws
                // IllegalArgumentException.
                switch (iconCompat.mType) {
                    case 1:
                        icon2 = android.graphics.drawable.Icon.createWithBitmap((Bitmap) iconCompat.mObj1);
                        break;
                    case 5:
                        if (Build.VERSION.SDK_INT >= 26) {
                            icon2 = android.graphics.drawable.Icon.createWithAdaptiveBitmap((Bitmap) iconCompat.mObj1);
                            break;
                        } else {
                            icon2 = android.graphics.drawable.Icon.createWithBitmap(
                                    IconCompat.createLegacyIconFromAdaptiveIcon((Bitmap) iconCompat.mObj1, false));
                            break;
                        }
                    case 2:
                        icon2 = android.graphics.drawable.Icon.createWithResource((Context) iconCompat.mObj1, iconCompat.mInt1);
                        break;
                    case 3:
                        icon2 = android.graphics.drawable.Icon.createWithData((byte[]) iconCompat.mObj1, iconCompat.mInt1, iconCompat.mInt2);
                        break;
                    case 4:
                        icon2 = android.graphics.drawable.Icon.createWithContentUri((String) iconCompat.mObj1);
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown type");
                }
                builden.setIcon(icon2);
            }
            // Optional fields are copied only when set.
            if (!TextUtils.isEmpty(shortcutInfo.mLongLabel)) {
                builden.setLongLabel(shortcutInfo.mLongLabel);
            }
            if (!TextUtils.isEmpty(shortcutInfo.mDisabledMessage)) {
                builden.setDisabledMessage(shortcutInfo.mDisabledMessage);
            }
            if (shortcutInfo.mActivity != null) {
                builden.setActivity(shortcutInfo.mActivity);
            }
            mShortcutManager.requestPinShortcut(builden.build(), intentSender);
            return;
        }
        // Before API 26 the legacy install broadcast carries the shortcut instead.
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            Intent intent2 = shortcutInfo.addToIntent(new Intent("com.android.launcher.action.INSTALL_SHORTCUT"));
            if (intentSender == null) {
                context.sendBroadcast(intent2);
            } else {
                // In this ordered broadcast, this final receiver runs after all other receivers
                // and then fires the sender, so ShortcutReceiver still hears of the request.
                context.sendOrderedBroadcast(intent2, null, new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context receiverContext, Intent intent) {
                                try {
                                    intentSender.sendIntent(receiverContext, 0, null, null, null);
                                } catch (IntentSender.SendIntentException e) {
                                    // 回调发送失败时忽略
                                }
                            }
                        },
                        null, -1, null, null);
            }
        }
    }
}
