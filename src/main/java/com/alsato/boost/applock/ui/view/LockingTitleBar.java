/*
 * A title bar showing an app icon and name, a fixed second icon and a "more" button that opens a
 * drop-down menu. initView inflates the bar into this frame from every constructor and also
 * inflates a separate, unattached container for the menu. Callers fill that container through
 * addMenuView. The first tap on the more button wraps the container in one MenuPopup; later taps
 * reuse it and show it below the button unless it is already open. dismissMenu closes it once it
 * exists.
 */
package com.alsato.boost.applock.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;



import dcmobile.welvelix.launcher.R;

public class LockingTitleBar extends FrameLayout {
    private View appIconNameView;
    private View alsaToIconView;
    private ImageView iconView;
    ImageView moreButton;
    private TextView nameView;
    ViewGroup popupContent;
    MenuPopup menuPopup;

    public LockingTitleBar(Context context) {
        super(context);
        this.initView(context);
    }

    public LockingTitleBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.initView(context);
    }

    public LockingTitleBar(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.initView(context);
    }

    private void initView(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.view_locking_title_bar, (ViewGroup) this, true);
        this.iconView = (ImageView) root.findViewById(R.id.iv_icon);
        this.moreButton = (ImageView) root.findViewById(R.id.iv_more);
        // attachToRoot false keeps the container out of this bar's hierarchy so the popup window
        // can take it as its content view.
        this.popupContent = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.th_popup_actionbar, (ViewGroup) this, false);
        this.appIconNameView = root.findViewById(R.id.ll_app_icon_name);
        this.alsaToIconView = root.findViewById(R.id.ic_alsato);
        ((AppCompatImageView) this.alsaToIconView).setImageResource(R.drawable.g8);
        this.nameView = (TextView) root.findViewById(R.id.tv_name);
        this.moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                // A tap while the menu is showing does nothing here; the focusable,
                // outside-touchable popup handles its own dismissal.
                if (LockingTitleBar.this.menuPopup == null || !LockingTitleBar.this.menuPopup.isShowing()) {
                    if (LockingTitleBar.this.menuPopup == null) {
                        // Created on first tap and kept; because it wraps the same container,
                        // items added through addMenuView before or after creation all appear.
                        LockingTitleBar.this.menuPopup = 
                        		LockingTitleBar.this.new MenuPopup(LockingTitleBar.this.popupContent);
                    }
                    LockingTitleBar.this.menuPopup.showAsDropDown(LockingTitleBar.this.moreButton);
                }
            }
        });
    }

    public void setIcon(Drawable iconDrawable) {
        this.iconView.setImageDrawable(iconDrawable);
    }

    public void setIcon(int resId) {
        this.iconView.setImageResource(resId);
    }

    public void setAppName(CharSequence title) {
        this.nameView.setText(title);
    }

    public ImageView getIconImageView() {
        return this.iconView;
    }

    /**
     * Items go into the shared popup container, so this works whether or not the menu has been
     * opened yet.
     */
    public final void addMenuView(View view) {
        this.popupContent.addView(view);
    }

    public final void dismissMenu() {
        // Before the first tap no popup exists, so there is nothing to dismiss.
        if (this.menuPopup != null) {
            this.menuPopup.dismiss();
        }
    }

    public View getAppIconNameView() {
        return this.appIconNameView;
    }

    public View getAlsaToIconView() {
        return this.alsaToIconView;
    }

    public TextView getNameTextView() {
        return this.nameView;
    }

    public final class MenuPopup extends PopupWindow {
        /**
         * Focusable and outside-touchable let taps outside the window dismiss it; -2 is
         * WRAP_CONTENT, so the popup takes the size of the menu items.
         */
        MenuPopup(View contentView) {
            super(contentView);
            this.setFocusable(true);
            this.setTouchable(true);
            this.setOutsideTouchable(true);
            this.setWidth(-2);
            this.setHeight(-2);
            this.setBackgroundDrawable(LockingTitleBar.this.getResources().getDrawable(R.drawable.ic_transparent));
            this.setContentView(contentView);
        }
    }
}
