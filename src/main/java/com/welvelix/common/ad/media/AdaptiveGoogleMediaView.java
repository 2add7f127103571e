/*
 * Google ads media view that keeps a set width-to-height ratio by adjusting the measure specs
 * before the base class measures.
 */
package com.welvelix.common.ad.media;

import android.content.Context;

import com.google.android.gms.ads.formats.MediaView;
import com.welvelix.common.ui.view.AspectRatioHelper;

public final class AdaptiveGoogleMediaView extends MediaView {
    /**
     * Read on every measure pass, so set both before the view is laid out.
     */
    public int widthRatio;
    public int heightRatio;

    public AdaptiveGoogleMediaView(Context context) {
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
