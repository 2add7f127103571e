/*
 * Media layout for native ads whose measured size follows a width-to-height ratio read from XML
 * attributes. Each constructor hands its arguments to the parent first and then reads the ratio.
 * onMeasure passes the incoming specs and the ratio to AspectRatioHelper, then measures the parent
 * with the two specs it returns.
 */
package com.welvelix.common.ad.mopub;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.mopub.nativeads.MediaLayout;
import com.welvelix.common.ui.view.AspectRatioHelper;

import dcmobile.welvelix.launcher.R;

public class AspectRatioMopubMediaView extends MediaLayout {
    /**
     * Both ratio parts stay 0 when the view is built from code or when the attribute is absent,
     * and AspectRatioHelper receives them as they are.
     */
    public int ratioWidth;
    public int ratioHeight;

    public AspectRatioMopubMediaView(Context context) {
        super(context, null, 0);
        readAttributes(context, null);
    }

    public AspectRatioMopubMediaView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        readAttributes(context, attrs);
    }

    public AspectRatioMopubMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public final void readAttributes(Context context, AttributeSet attributeSet) {
        if(attributeSet == null) {
            return;
        }
        // The array is read and then recycled at once, so both fields must be copied out before
        // recycle runs.
        final TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.AspectRatioMopubMediaView);
        if (a != null) {
            ratioWidth = a.getInteger(R.styleable.AspectRatioMopubMediaView_armmv_ratioWidth, 0);
            ratioHeight = a.getInteger(R.styleable.AspectRatioMopubMediaView_armmv_ratioHeight, 0);
            a.recycle();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Index 0 is the width spec and index 1 the height spec that the parent measures with.
        int[] newMeasureSpec = AspectRatioHelper.calculateSize(widthMeasureSpec, heightMeasureSpec, ratioWidth, ratioHeight);
        super.onMeasure(newMeasureSpec[0], newMeasureSpec[1]);
    }
}
