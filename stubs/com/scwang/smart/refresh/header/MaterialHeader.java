// Stand-in for SmartRefreshLayout 2 (com.scwang.smart.refresh.header.MaterialHeader): a ring-coloured bar shown while refreshing.
package com.scwang.smart.refresh.header;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.scwang.smart.refresh.layout.api.RefreshHeader;

public class MaterialHeader extends View implements RefreshHeader {
    private int[] colors = {Color.BLUE};

    public MaterialHeader(Context context) {
        super(context);
        setBackgroundColor(colors[0]);
    }

    public MaterialHeader setColorSchemeColors(int... colors) {
        if (colors != null && colors.length > 0) {
            this.colors = colors;
            setBackgroundColor(colors[0]);
        }
        return this;
    }

    public int[] getColorSchemeColors() {
        return colors;
    }

    @Override
    public View getView() {
        return this;
    }
}
