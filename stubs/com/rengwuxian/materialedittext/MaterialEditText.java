// Stand-in for MaterialEditText 2.1.4 (com.rengwuxian.materialedittext:library): the served AAR extends the old support library's AppCompatEditText, which this androidx build can't host.
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit text with the library's floating-label settings: the text colour is applied, and the
 * floating label text stands in for the hint while it is set.
 */
public class MaterialEditText extends AppCompatEditText {
    public static final int FLOATING_LABEL_NONE = 0;
    public static final int FLOATING_LABEL_NORMAL = 1;
    public static final int FLOATING_LABEL_HIGHLIGHT = 2;

    private int floatingLabel = FLOATING_LABEL_NONE;
    private CharSequence floatingLabelText;

    public MaterialEditText(Context context) {
        super(context);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMetTextColor(int color) {
        setTextColor(color);
    }

    public void setFloatingLabel(int mode) {
        floatingLabel = mode;
    }

    public int getFloatingLabel() {
        return floatingLabel;
    }

    public void setFloatingLabelText(CharSequence text) {
        floatingLabelText = text;
    }

    /** The label shown above the text: the floating label text, or the hint when none is set. */
    public CharSequence getFloatingLabelText() {
        return floatingLabelText != null ? floatingLabelText : getHint();
    }
}
