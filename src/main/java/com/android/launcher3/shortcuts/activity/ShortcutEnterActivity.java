/*
 * Routes a shortcut launch to a tool screen chosen by the integer extra "from". While
 * AppConfig.shouldShowGuide returns true, it sends the user to GuideActivity instead. The activity
 * finishes itself in every case after the launch.
 */
package com.android.launcher3.shortcuts.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.launcher3.guide.GuideActivity;
import com.android.launcher3.helper.AppConfig;
import com.alsato.boost.applock.ui.activity.AppLockEntryActivity;
import com.alsato.boost.junkclean.ui.activity.ScanJunkActivity;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanMainActivity;
import com.alsato.boost.phoneboost.ui.activity.ScanMemoryActivity;
import com.welvelix.common.activity.DialogActivity;

/**
 * 快捷方式的跳转入口
 */
public class ShortcutEnterActivity extends DialogActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // Without the extra the value is 2, which matches no case, so nothing is launched and the
        // activity just closes. For example, from = 8 with shouldShowGuide false starts
        // ScanJunkActivity.
        int fromType = intent.getIntExtra("from",2);
        switch (fromType) {
            case 4:
                // The same guide check guards each of the four cases. While it returns true, the
                // requested tool is not started.
                if (AppConfig.shouldShowGuide(this)) {
                    Intent guideIntent = new Intent(this, GuideActivity.class);
                    startActivity(guideIntent);
                } else {
                    startActivity(createLaunchIntent(this, AppLockEntryActivity.class));
                }
                break;
            case 8:
                if (AppConfig.shouldShowGuide(this)) {
                    Intent guideIntent = new Intent(this, GuideActivity.class);
                    startActivity(guideIntent);
                } else {
                    startActivity(createLaunchIntent(this, ScanJunkActivity.class));
                }
                break;
            case 16:
                if (AppConfig.shouldShowGuide(this)) {
                    Intent guideIntent = new Intent(this, GuideActivity.class);
                    startActivity(guideIntent);
                } else {
                    startActivity(createLaunchIntent(this, NotificationCleanMainActivity.class));
                }
                break;
            case 32:
                if (AppConfig.shouldShowGuide(this)) {
                    Intent guideIntent = new Intent(this, GuideActivity.class);
                    startActivity(guideIntent);
                } else {
                    startActivity(createLaunchIntent(this, ScanMemoryActivity.class));
                }
                break;
        }
        // Finishing after startActivity removes this activity from the back stack, leaving the
        // launched screen.
        finish();
    }

    private static Intent createLaunchIntent(Context context, Class<? extends Activity> acitivityClass) {
        return new Intent(context, acitivityClass);
    }
}
