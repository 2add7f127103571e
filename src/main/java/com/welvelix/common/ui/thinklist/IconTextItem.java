package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvelix.common.util.DensityUtils;

/**
 * A text row with a big icon at its start.
 */
public class IconTextItem extends ThinkListTextItem {

    private ImageView bigIconView;

    public IconTextItem(Context context, int itemId, String title) {
        super(context, itemId, title);
    }

    public void setBigIcon(int drawableRes) {
        if (bigIconView == null) {
            bigIconView = new ImageView(getContext());
            int size = DensityUtils.dpToPx(getContext(), 40);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.setMarginStart(DensityUtils.dpToPx(getContext(), 16));
            addView(bigIconView, 0, params);
        }
        bigIconView.setImageResource(drawableRes);
    }
}
