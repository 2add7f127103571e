package com.alsato.boost.applock.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.applock.model.PackageItem;
import com.alsato.boost.common.ui.UiUtils;
import com.alsato.boost.res.R;
import com.bumptech.glide.Glide;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.AndroidUtils;

import java.io.File;

/**
 * One break-in alert: the photo taken, when, and at which app. Extras "time" (long),
 * "photo_path" and "package_name", as the alert list sends them.
 */
public class BreakInAlertDetailActivity extends LockableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_break_in_alert_detail);

        ((TitleBar) findViewById(R.id.title_bar)).getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.title_break_in_alerts)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .apply();

        long time = getIntent().getLongExtra("time", 0);
        String photoPath = getIntent().getStringExtra("photo_path");
        String packageName = getIntent().getStringExtra("package_name");

        TextView timeView = findViewById(R.id.tv_time);
        timeView.setText(UiUtils.formatRelativeDateTime(this, time));

        ImageView photoView = findViewById(R.id.iv_break_in_alert);
        if (!TextUtils.isEmpty(photoPath)) {
            Glide.with(this).load(new File(photoPath)).into(photoView);
        }

        TextView nameView = findViewById(R.id.tv_name);
        ImageView iconView = findViewById(R.id.iv_app_icon);
        if (!TextUtils.isEmpty(packageName)) {
            String label = AndroidUtils.getAppLabel(this, packageName);
            nameView.setText(TextUtils.isEmpty(label) ? packageName : label);
            Glide.with(this).load(new PackageItem(packageName)).into(iconView);
        } else {
            nameView.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
        }
    }
}
