/*
 * Asks the home screen to add a shortcut, labelled with the boost string, that opens
 * ShortcutBoostActivity. addShortcutLegacy does this with the launcher install-shortcut broadcast,
 * and addShortcut does it with a pin request whose result is broadcast to ShortcutReceiver. Both
 * methods are static and use the context they are given.
 */
package com.alsato.boost.shortcutboost.business;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.os.Parcelable;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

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

    public static void addShortcutLegacy(Context context) {
        logger.debug("add by Legacy method");
        // A launcher that handles this broadcast builds the shortcut from the extras below;
        // sendBroadcast gives the app no reply.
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

    /**
     * Returns without doing anything when pinning is not supported, so the caller gets no sign
     * that no shortcut was requested.
     */
    public static void addShortcut(Context context) {
        // 首先检查launcher是否支持动态快捷方式的创建
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return;
        }
        logger.debug("add by ShortcutManagerCompat");

        Intent pinShortcutInfo = new Intent(context, ShortcutBoostActivity.class);
        // Must have an action, up to the consumer to decide what to do with this
        pinShortcutInfo.setAction(Intent.ACTION_VIEW);
        // The fixed id boost names this shortcut to the system, so each call describes the same
        // shortcut.
        ShortcutInfoCompat shortcutInfo = new ShortcutInfoCompat.Builder(context, "boost")
                .setIcon(IconCompat.createWithResource(context, R.drawable.img_shortcut_boost))
                .setShortLabel(context.getString(R.string.boost))
                .setIntent(pinShortcutInfo)
                .build();
        // Once the user confirms the pin, the system fires this sender, which broadcasts to
        // ShortcutReceiver; request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent
        // across calls, and FLAG_IMMUTABLE keeps its intent fixed.
        Intent realIntent = new Intent(context, ShortcutReceiver.class);
        final IntentSender intentSender = PendingIntent.getBroadcast(context, 0, realIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE).getIntentSender();
        // From API 26 the platform ShortcutManager pins directly.
        if (Build.VERSION.SDK_INT >= 26) {
            ShortcutManager mShortcutManager = context.getSystemService(ShortcutManager.class);
            mShortcutManager.requestPinShortcut(shortcutInfo.toShortcutInfo(), intentSender);
            return;
        }
        // Below API 26 the compat library decides how the pin is requested.
        ShortcutManagerCompat.requestPinShortcut(context, shortcutInfo, intentSender);
    }
}
