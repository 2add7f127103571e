package com.android.launcher3.guide;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.android.launcher3.helper.AppConfig;

import dcmobile.welvelix.launcher.R;

/**
 * The first-use guide: what the home screen and its boost shortcuts do. Once it has been read,
 * AppConfig no longer asks for it and the shortcuts open their features directly.
 */
public class GuideActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.btn_got_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.setShouldShowGuide(GuideActivity.this);
                finish();
            }
        });
    }
}
