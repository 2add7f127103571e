/*
 * A popup-menu row with a title and a checkbox. bind sets the title from a string resource and
 * puts the click listener on the whole row. The checkbox state is set by the caller through
 * setMenuChecked.
 */
package com.alsato.boost.applock.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsato.boost.res.R;

public final class MenuCheckItemView extends FrameLayout {
    private TextView titleView;
    CheckBox checkBox;

    public MenuCheckItemView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.view_item_locking_view_title_bar_check_menu, this, true);
        this.titleView = (TextView) view.findViewById(R.id.tv_title);
        this.checkBox = (CheckBox) view.findViewById(R.id.cb_enabled);
    }

    public final void bind(int titleResId, OnClickListener onClickListener) {
        this.titleView.setText(titleResId);
        // The listener goes on this frame rather than the title, so a tap anywhere in the row
        // triggers it.
        this.setOnClickListener(onClickListener);
    }

    public final void setMenuChecked(boolean checked) {
        this.checkBox.setChecked(checked);
    }
}
