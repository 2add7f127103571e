/*
 * Handles the guide's title bar back button: while the TranslationView animation plays it resets
 * the animation, otherwise it finishes DisguiseLockGuideActivity, the same as its onBackPressed.
 */
package com.alsato.boost.applock.ui.activity;

import android.view.View;

final class GuideLeftButtonListener implements View.OnClickListener {
    final DisguiseLockGuideActivity activity;

    GuideLeftButtonListener(DisguiseLockGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.translationView.playing) {
            activity.translationView.reset();
        } else {
            activity.finish();
        }
    }
}
