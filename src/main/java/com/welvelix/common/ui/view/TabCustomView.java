package com.welvelix.common.ui.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.view.View;

/**
 * A tab's custom view, with a badge that the tab host hides.
 */
public class TabCustomView extends FrameLayout {

    public View badgeView;

    public TabCustomView(Context context) {
        super(context);
    }
}
