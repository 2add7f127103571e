/*
 * Title bar help action of DisguiseLockActivity; it opens DisguiseLockGuideActivity without the
 * open-after extra, so a long press on that guide's OK button only finishes the guide.
 */
package com.alsato.boost.applock.ui.activity;

import android.content.Intent;

import com.welvelix.common.ui.view.TitleBar;

final class HelpItemAction implements TitleBar.ItemActionListener {
    final DisguiseLockActivity activity;

    HelpItemAction(DisguiseLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAction() {
        Intent intent = new Intent(activity, DisguiseLockGuideActivity.class);
        activity.startActivity(intent);
    }
}
