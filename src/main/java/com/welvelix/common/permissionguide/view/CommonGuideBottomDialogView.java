/*
 * Bottom guide panel that inflates its own layout and shows an optional guide view above an
 * HTML-formatted message and a button labelled with R.string.got_it. showGuideContent replaces any
 * guide view shown earlier, hides the container when given null, and fills in the app icon when
 * the guide view has a slot for it. The button's action is supplied separately through
 * setOnPrimaryButtonClicked.
 */
package com.welvelix.common.permissionguide.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvelix.common.ThLogger;
import com.welvelix.common.permissionguide.GuideManager;

import dcmobile.welvelix.launcher.R;

/**
 * 底部引导弹窗，包括可选的引导视图和文本提示
 */
public class CommonGuideBottomDialogView extends FrameLayout {

    public static final ThLogger LOG = ThLogger.getLogger("CommonGuideBottomDialogView");

    public Button primaryButton;
    public TextView messageView;
    public ViewGroup container;


    public CommonGuideBottomDialogView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);

        LayoutInflater.from(context).inflate(R.layout.view_common_guide_bottom_dialog, this);
        container = (ViewGroup) findViewById(R.id.fl_container);
        messageView = (TextView) findViewById(R.id.tv_message);
        primaryButton = (Button) findViewById(R.id.btn_got_it);
    }

    /**
     * A guide view with an app icon slot (iv_app_icon, as in guide.AnimGuideView) shows this
     * app's icon there. Other guide views are left as they are.
     */
    private void setAppInfoForGuideViewIfNeeded(View view) {
        ImageView appIconView = (ImageView) view.findViewById(R.id.iv_app_icon);
        if (appIconView == null) {
            LOG.debug("No app icon in the guide view");
            return;
        }
        appIconView.setImageDrawable(GuideManager.getInstance().getAppInfo().getIcon());
        appIconView.setVisibility(VISIBLE);
    }

    public void showGuideContent(View view, String text) {
        // Clearing first keeps at most one guide view in the container. The passed view must not
        // already have a parent, or addView throws.
        container.removeAllViews();
        if (view == null) {
            container.setVisibility(GONE);
        } else {
            setAppInfoForGuideViewIfNeeded(view);
            container.addView(view);
            container.setVisibility(VISIBLE);
        }
        // The text is parsed as HTML, so tags such as <b> render as styling. The button label is
        // reset on every call.
        messageView.setText(Html.fromHtml(text));
        primaryButton.setText(R.string.got_it);
    }

    public void setOnPrimaryButtonClicked(Runnable runnable) {
        // Each call replaces the previous listener, and the runnable runs on the main thread for
        // every click.
        primaryButton.setOnClickListener(v -> runnable.run());
    }
}
