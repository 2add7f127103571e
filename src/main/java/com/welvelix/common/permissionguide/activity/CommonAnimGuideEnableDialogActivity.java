/*
 * Shows a guide screen whose text, optional app icon and Lottie animation are set from the
 * launching Intent, with the enter and exit transitions turned off. onCreate reads the extras,
 * fills the views and starts the animation. The got-it button finishes the activity, and onDestroy
 * stops the animation.
 */
package com.welvelix.common.permissionguide.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.welvelix.common.activity.DialogActivity;
import com.welvelix.common.permissionguide.GuideManager;

import dcmobile.welvelix.launcher.R;

public class CommonAnimGuideEnableDialogActivity extends DialogActivity {
    public static final int FLAG_NONE = 0;
    public LottieAnimationView animationView;

    @Override
    public final void finish() {
        super.finish();
        // Zero for both resources turns off the closing animation; the call comes after
        // super.finish so that it applies to this exit.
        overridePendingTransition(0, 0);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // This runs before super.onCreate so that no opening animation is used from the start.
        overridePendingTransition(0, 0);
        super.onCreate(bundle);
        setContentView(R.layout.activity_common_anim_guide_enable);
        this.animationView = (LottieAnimationView) findViewById(R.id.lottie_animation);
        // A missing ShouldShowAppIcon extra counts as false, which hides the icon.
        boolean booleanExtra = getIntent().getBooleanExtra("ShouldShowAppIcon", false);
        String stringExtra = getIntent().getStringExtra("Message");
        String stringExtra2 = getIntent().getStringExtra("TapOneWord");
        findViewById(R.id.btn_got_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView imageView = (ImageView) findViewById(R.id.iv_icon);
        TextView textView = (TextView) findViewById(R.id.tv_desc);
        TextView textView2 = (TextView) findViewById(R.id.tv_tap_two);
        if (booleanExtra) {
            imageView.setVisibility(View.VISIBLE);
            // The icon comes from GuideManager's shared app info, not from the Intent.
            imageView.setImageDrawable(GuideManager.getInstance().getAppInfo().getIcon());
        } else {
            imageView.setVisibility(View.GONE);
        }
        // Message is rendered as HTML only when it is not empty; otherwise tv_desc keeps the text
        // from the layout.
        if (!TextUtils.isEmpty(stringExtra)) {
            textView.setText(Html.fromHtml(stringExtra));
        }
        // The TapOneWord extra fills tv_tap_two; when the extra is missing, setText(null) leaves
        // the view blank.
        textView2.setText(stringExtra2);
        this.animationView.playAnimation();
    }

    @Override
    public final void onDestroy() {
        LottieAnimationView lottieAnimationView = this.animationView;
        if (lottieAnimationView != null) {
            // Stop the running animation before the view goes away
            lottieAnimationView.cancelAnimation();
        }
        super.onDestroy();
    }
}
