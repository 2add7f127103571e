/*
 * A TextView that always reports itself as focused, so its text can keep scrolling as a marquee
 * even when another view holds focus.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 始终处于焦点状态、可持续跑马灯滚动的 TextView
 */
public class AlwaysMarqueeTextView extends AppCompatTextView {

    public AlwaysMarqueeTextView(Context context) {
        super(context);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isFocused() {
        // Always returns true, so TextView's focus-gated marquee keeps running.
        return true;
    }
}
