/*
 * Category row for the junk scan screen, built only in code, that inflates its layout into itself
 * and exposes setters for the icon, title and size text. The layout is inflated with attachToRoot
 * true, so the returned view is this FrameLayout and each lookup searches its inflated children.
 * The completion sign and progress bar stay public so callers can switch them directly.
 */
package com.alsato.boost.junkclean.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsato.boost.res.R;

public final class JunkCategoryView extends FrameLayout {
    private ImageView iconView;
    /**
     * Public so callers can show or hide it themselves; this class never changes it after lookup.
     */
    public ImageView completeSignView;
    public ProgressBar progressBar;
    private TextView titleView;
    private TextView sizeView;

    public JunkCategoryView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.view_scan_junk_category, this, true);
        iconView = (ImageView) view.findViewById(R.id.iv_icon);
        completeSignView = (ImageView) view.findViewById(R.id.iv_complete_sign);
        progressBar = (ProgressBar) view.findViewById(R.id.indeterminate_bar);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        sizeView = (TextView) view.findViewById(R.id.tv_size);
    }

    public final void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public final void setTitleText(String s) {
        titleView.setText(s);
    }

    public final void setSizeText(String s) {
        sizeView.setText(s);
    }
}
