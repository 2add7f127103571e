/*
 * Prompt screen that offers to turn on auto boost and charge monitoring through checkboxes. Each
 * row is shown only if its feature switch is on and its prompt has not been shown before. The use
 * button enables each checked, available feature that is not already on and then finishes; the
 * close button just finishes. In both cases finish marks each available feature's prompt as shown,
 * and an enable_features event records which button was used. Back presses are ignored, so only
 * these buttons leave the screen.
 */
package com.alsato.boost.main.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.BoostManager;
import com.alsato.boost.autoboost.business.AutoBoostManager;
import com.alsato.boost.chargemonitor.core.ChargeMonitorManager;
import com.alsato.boost.common.CommonSettings;
import com.alsato.boost.common.FeatureSwitchHelper;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;

import com.welvelix.common.RemoteConfigManager;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.util.AndroidUtils;

import dcmobile.welvelix.launcher.R;

/**
 * 引导进行功能开启
 */
@SuppressWarnings("SpellCheckingInspection")
public class EnableFeaturesActivity extends BaseCleanLibActivity {
    /**
     * Read from FeatureSwitchHelper in onCreate and used later by the use button and by finish.
     */
    boolean chargeMonitorAvailable = false;

    private boolean autoBoostAvailable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_enable_features);

        chargeMonitorAvailable = FeatureSwitchHelper.isChargeMonitorEnabled();
        autoBoostAvailable = FeatureSwitchHelper.isAutoBoostEnabled();

        // Set use button
        Button useButton = findViewById(R.id.btn_use);
        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = findViewById(R.id.cb_auto_boost);
                // The checkbox is looked up on each click. It counts only when auto boost is
                // available, and enableAutoBoost is skipped if auto boost is already on.
                if (autoBoostAvailable && checkBox.isChecked()) {
                    if (!AutoBoostManager.getInstance(getApplicationContext()).shouldAutoBoost()) {
                        AutoBoostManager.getInstance(getApplicationContext()).enableAutoBoost();
                    }
                }

                checkBox = findViewById(R.id.cb_charge_monitor);
                if (chargeMonitorAvailable && checkBox.isChecked()) {
                    // Same rule as auto boost: enableOverchargeAlert runs only if monitoring is
                    // available, checked and not already enabled.
                    if (!ChargeMonitorManager.getInstance(getApplicationContext()).isMonitoringEnabled()) {
                        ChargeMonitorManager.getInstance(getApplicationContext()).enableOverchargeAlert();
                    }
                }

                // finish runs before the analytics event, so the prompts are marked shown before
                // the event is sent.
                finish();

                AnalyticsManager.getInstance()
                        .sendEvent("enable_features", new AnalyticsManager.ParamBuilder().put("result", "StartToUse").params);
            }
        });

        // Set close button
        ImageView closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

                AnalyticsManager.getInstance()
                        .sendEvent("enable_features", new AnalyticsManager.ParamBuilder()
                                .put("result", "DirectClose").params);
            }
        });

        TextView continueToPrivacyPolicyText = findViewById(R.id.tv_agree_to_privacy_policy);
        AndroidUtils.setLinkText(continueToPrivacyPolicyText,
                getString(R.string.continue_to_agree_privacy_policy),
                ContextCompat.getColor(this, R.color.half_transparent_white),
                new View.OnClickListener() {
                    @Override
                    final public void onClick(View view) {
                        // The app's privacy policy page, as the about screen opens it.
                        String url = RemoteConfigManager.getInstance().getString("is_url_privacy_policy");
                        // An empty or missing remote config value makes the link do nothing
                        // instead of starting an intent with an empty URI.
                        if (!TextUtils.isEmpty(url)) {
                            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(webIntent);
                        }
                    }
                });

        // A row is hidden when its feature is off or its prompt was already shown.
        if (!chargeMonitorAvailable || CommonSettings.isChargeMonitorPromptShown(this)) {
            findViewById(R.id.rl_charge_monitor).setVisibility(View.GONE);
        }

        if (!autoBoostAvailable || CommonSettings.isAutoBoostPromptShown(this)) {
            findViewById(R.id.rl_auto_boost).setVisibility(View.GONE);
        }

        ImageView ivLogo = findViewById(R.id.iv_logo);
        BoostManager.BoostConfig config = BoostManager.getInstance().config;
        ivLogo.setImageResource(R.drawable.d3);
    }

    @Override
    public void finish() {
        // Only features available now are marked, so a feature switched on later still gets its
        // prompt once.
        if (autoBoostAvailable) {
            CommonSettings.setAutoBoostPromptShown(this, true);
        }

        if (chargeMonitorAvailable) {
            CommonSettings.setChargeMonitorPromptShown(this, true);
        }

        super.finish();
    }

    /**
     * Because super is not called, the back key does not close this activity.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }
}
