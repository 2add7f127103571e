/*
 * Shows a one-screen text guide chosen by the integer extra "SayWhat". onCreate picks a format
 * string and its arguments from that value, turns line breaks into HTML breaks and renders the
 * result. The single button and every finish() leave with the custom exit animation.
 */
package com.android.launcher3.setting.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welvelix.common.activity.DialogActivity;

import dcmobile.welvelix.launcher.R;

public class SettingGuideActivity extends DialogActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; the platform throws once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bi);
        Intent intent = getIntent();
        int settingTitleRes = intent.getIntExtra("SayWhat", -1);
        // A missing extra reads as -1, so a launch without "SayWhat" or with any negative value
        // closes the screen at once.
        if (settingTitleRes < 0) {
            finish();
            return;
        }
        TextView tvTitle = (TextView) findViewById(R.id.tt);
        TextView tvMessage = (TextView) findViewById(R.id.rl);
        Button btnNext = (Button) findViewById(R.id.bw);
        tvTitle.setVisibility(View.GONE);
        String settingGuideText;
        // Values 0 to 5, 100 and 101 have cases, and any other value falls to the default, which
        // builds the same text as case 1. For example, 4 fills R.string.gw with the single
        // argument R.string.bd, while 2 and 3 give identical text.
        switch (settingTitleRes) {
            case 0:
                settingGuideText = getString(R.string.gx, getString(R.string.so));
                break;
            case 1:
                settingGuideText = getString(R.string.gv, getString(R.string.so), getString(R.string.bd));
                break;
            case 2:
                settingGuideText = getString(R.string.gv, getString(R.string.sp), getString(R.string.bd));
                break;
            case 3:
                settingGuideText = getString(R.string.gv, getString(R.string.sp), getString(R.string.bd));
                break;
            case 4:
                settingGuideText = getString(R.string.gw, getString(R.string.bd));
                break;
            case 5:
                settingGuideText = getString(R.string.gv, getString(R.string.sr), getString(R.string.bd));
                break;
            case 100:
                settingGuideText = getString(R.string.i2, getString(R.string.bd));
                break;
            case 101:
                settingGuideText = getString(R.string.i2, getString(R.string.gk));
                break;
            default:
                settingGuideText = getString(R.string.gv, getString(R.string.so), getString(R.string.bd));
                break;
        }

        // Html.fromHtml treats a newline as plain whitespace, so each newline becomes <br> to keep
        // the line breaks of the resource string.
        if (!TextUtils.isEmpty(settingGuideText)) {
            settingGuideText = settingGuideText.replace("\n", "<br>");
        }
        tvMessage.setText(Html.fromHtml(settingGuideText));

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // Because finish() is overridden, the early exit above and the button both use this
        // transition: no enter animation and R.anim.w on exit.
        super.finish();
        overridePendingTransition(0, R.anim.w);
    }
}
