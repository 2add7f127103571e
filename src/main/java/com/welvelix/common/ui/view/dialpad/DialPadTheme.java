/*
 * Holds the look of dial-pad cells, filled with fixed defaults by create; DialPadCell and
 * DialPadView read its package-visible fields directly.
 */
package com.welvelix.common.ui.view.dialpad;

import android.content.Context;
import android.graphics.Color;
import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.welvelix.common.ui.R;

public final class DialPadTheme {
    @ColorInt
    int textColor;
    String titleTypeface;
    boolean showSubtitle;
    @ColorInt
    int subtitleColor;
    String subtitleTypeface;
    int backgroundRes;

    private DialPadTheme(Context context) {
        this.textColor = ContextCompat.getColor(context, R.color.white);
        this.titleTypeface = "sans-serif-light";
        this.showSubtitle = true;
        // White at alpha 150 of 255, about 59% opaque, so subtitles are dimmer than titles.
        this.subtitleColor = Color.argb(150, 255, 255, 255);
        this.subtitleTypeface = "sans-serif";
        this.backgroundRes = R.drawable.th_bg_dialpad_cell_default_select;
    }

    public static DialPadTheme create(Context context) {
        return new DialPadTheme(context);
    }
}
