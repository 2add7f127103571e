package com.alsato.boost.shortcutboost.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvelix.common.ThLogger;

/**
 * Told by the launcher, through ShortcutCreator's sender, that the boost shortcut has been pinned.
 */
public class ShortcutReceiver extends BroadcastReceiver {
    private static final ThLogger logger = ThLogger.forClass(ShortcutReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.info("Boost shortcut pinned");
    }
}
