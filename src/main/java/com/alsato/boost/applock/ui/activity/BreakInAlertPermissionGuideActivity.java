/*
 * Guides the user to grant camera access before break-in alerts are turned on. If the permission
 * is already held when the enable button is pressed, the setting is switched on, the enable hook
 * runs, the alert list opens and this screen finishes. Otherwise the permission manager requests
 * the permission and repeats those same steps only when the result is allowed, so a denial leaves
 * the user on this screen. The manager's receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.alsato.boost.applock.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.res.R;
import com.welvelix.common.runtimepermissionguide.control.RuntimePermissionManager;
import com.welvelix.common.ui.view.TitleBar;

public class BreakInAlertPermissionGuideActivity extends LockableActivity {
    /**
     * Camera is the only permission checked and requested.
     */
    String[] permissions = new String[]{Manifest.permission.CAMERA};
    RuntimePermissionManager permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disguise_lock_permission_guide);

        permissionHelper = new RuntimePermissionManager(this, R.string.title_break_in_alerts);
        permissionHelper.registerReceiver();

        ((TitleBar)findViewById(R.id.title_bar)).getConfigure()
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .setTitle(TitleBar.TitleMode.View, R.string.title_break_in_alerts)
                .apply();

        findViewById(R.id.btn_enable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!permissionHelper.hasPermissions(permissions)) {
                    permissionHelper.requestPermissions(permissions, new RuntimePermissionManager.ResultListener() {
                        @Override
                        public void onResult(boolean allowed) {
                            if (allowed) {
                                // The setting is saved before onBreakInAlertsEnabled is called,
                                // and both happen before the list opens.
                                AppLockSettings.getInstance(BreakInAlertPermissionGuideActivity.this).setBreakInAlertsEnabled(true);
                                AppLockSettings.onBreakInAlertsEnabled(BreakInAlertPermissionGuideActivity.this);
                                startActivity(new Intent(BreakInAlertPermissionGuideActivity.this, BreakInAlertListActivity.class));
                                finish();
                            }
                        }
                    });
                    // The inherited passLockForNextStop flag is set whenever a request is started;
                    // the already-granted branch does not set it.
                    passLockForNextStop = true;
                } else {
                    AppLockSettings.getInstance(BreakInAlertPermissionGuideActivity.this).setBreakInAlertsEnabled(true);
                    AppLockSettings.onBreakInAlertsEnabled(BreakInAlertPermissionGuideActivity.this);
                    startActivity(new Intent(BreakInAlertPermissionGuideActivity.this, BreakInAlertListActivity.class));
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate.
        permissionHelper.unregisterReceiver();
        super.onDestroy();
    }
}
