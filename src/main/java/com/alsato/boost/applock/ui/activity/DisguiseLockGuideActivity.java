/*
 * Shows a guide for disguise lock: a TranslationView animation that the try button starts, a
 * sample message built from string resources, and an OK button that a long press uses to end the
 * guide. Back, from the title bar or the system, first resets an animation that is playing and
 * closes the screen only when nothing plays. The intent extra read in onCreate tells the OK
 * listener whether to open DisguiseLockActivity afterwards.
 */
package com.alsato.boost.applock.ui.activity;

import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.widget.Button;
import android.widget.TextView;

import com.alsato.boost.common.ui.view.TranslationView;
import com.alsato.boost.res.R;
import com.welvelix.common.ui.view.TitleBar;

public class DisguiseLockGuideActivity extends LockableActivity {
    TranslationView translationView;
    /**
     * Read by GuideOkLongClickListener; it stays false when the intent lacks the extra, as when
     * HelpItemAction opens this screen.
     */
    boolean openDisguiseLockAfterDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_disguise_lock_guide);

        openDisguiseLockAfterDone = getIntent()
                .getBooleanExtra("should_open_disguise_lock_after_done", false);

        // Init title bar
        TitleBar titleBar = this.findViewById(R.id.title_bar);
        titleBar
                .getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.title_disguise)
                .setBackButtonClickListener(new GuideLeftButtonListener(this))
                .apply();

        // Init translation view
        translationView = findViewById(R.id.translation_view);
        translationView.setShadowColor(
                ContextCompat.getColor(this, R.color.transparent)
        );

        Button tryButton = this.findViewById(R.id.btn_try);
        tryButton.setOnClickListener(new GuideTryClickListener(this));

        // Init step description
        TextView tvTryDesc = this.findViewById(R.id.tv_guide_desc);
        // The OK button's label is inserted into the description as a format argument.
        String tryText = getString(R.string.desc_guide_disguise_lock, getString(R.string.ok));
        tvTryDesc.setText(tryText);

        TextView tvAppName = this.findViewById(R.id.tv_message);
        String photoAppName = getString(R.string.photos_app_name);
        String msg = getString(R.string.dialog_message_fake_force_stop, photoAppName);
        tvAppName.setText(msg);

        // Init ok button
        Button okButton = this.findViewById(R.id.btn_ok);
        okButton.setOnLongClickListener(new GuideOkLongClickListener(this));
    }

    @Override
    public void onBackPressed() {
        // Same rule as GuideLeftButtonListener: a playing animation is reset instead of leaving
        // the screen.
        if (translationView.playing){
            translationView.reset();
        } else {
            super.onBackPressed();
        }
    }
}
