/*
 * Media view from the Facebook ads library that keeps a set width-to-height ratio by adjusting the
 * measure specs before the base class measures.
 */
package com.welvelix.common.ad.media;

import android.content.Context;

import com.facebook.ads.MediaView;
import com.welvelix.common.ui.view.AspectRatioHelper;

public final class AdaptiveFacebookMediaView extends MediaView {
    /**
     * Read on every measure pass, so set both before the view is laid out.
     */
    public int widthRatio;
    public int heightRatio;

    public AdaptiveFacebookMediaView(Context context) {
        super(context);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AspectRatioHelper turns the incoming specs and the ratio into a new width and height
        // spec pair.
        int[] ws = AspectRatioHelper.calculateSize(widthMeasureSpec, heightMeasureSpec, this.widthRatio, this.heightRatio);
        super.onMeasure(ws[0], ws[1]);
    }
}
