/*
 * A plain popup-menu row with a title. bind sets the text from a string resource and attaches the
 * click listener to the title TextView rather than this frame, so only taps within the text view's
 * bounds trigger it.
 */
package com.alsato.boost.applock.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsato.boost.res.R;

public final class MenuItemView extends FrameLayout {
    private TextView titleView;

    public MenuItemView(Context context) {
        super(context);
        this.titleView = (TextView) LayoutInflater.from(context).inflate(R.layout.view_item_locking_view_title_bar_menu, this, true).findViewById(R.id.tv_title);
    }

    public final void bind(int titleResId, OnClickListener onClickListener) {
        this.titleView.setText(titleResId);
        this.titleView.setOnClickListener(onClickListener);
    }
}
