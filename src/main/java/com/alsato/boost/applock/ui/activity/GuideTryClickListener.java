/*
 * Starts or resets the disguise guide animation when the try button is clicked.
 */
package com.alsato.boost.applock.ui.activity;

import android.view.View;

import com.alsato.boost.common.ui.view.TranslationView;

final class GuideTryClickListener implements View.OnClickListener {
    final DisguiseLockGuideActivity activity;

    GuideTryClickListener(DisguiseLockGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        final TranslationView translationView = activity.translationView;
        // A step of -1 means idle, so playing is set and step 0's animator is started; any other
        // step resets the view, so a second click during playback stops it.
        if (translationView.currentStep == -1) {
            translationView.playing = true;
            translationView.currentStep = 0;
            translationView.animators.get(0).start();
        } else {
            translationView.reset();
        }
    }
}
