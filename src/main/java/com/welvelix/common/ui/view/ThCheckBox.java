/*
 * A two-state checkbox drawn as a tinted vector image. setChecked stores the flag, picks the
 * checked or unchecked icon, and tints it. The tint is the main color when the box is enabled and
 * checked, and the disabled color otherwise. Colors come from XML attributes, falling back to the
 * theme's primary color and a grey.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.welvelix.common.ui.R;

public class ThCheckBox extends AppCompatImageView {

    /**
     * Writing this field directly changes neither the icon nor the tint; only setChecked updates
     * them.
     */
    public boolean checked = false;

    private int mainColor;
    private int disableColor;

    public ThCheckBox(Context context) {
        super(context);
        readAttributes(context, null, 0);
    }

    public ThCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public ThCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {

        // The grey default is assigned before the early return, so views built in code have it
        // too.
        disableColor = Color.parseColor("#737373");
        if (attrs == null) {
            mainColor = ContextCompat.getColor(context, R.color.th_primary);
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ThCheckBox, defStyleAttr, defStyleAttr);
        // Colors are read with the PartialCheckBox attribute indexes from an array obtained for
        // ThCheckBox.
        mainColor = a.getColor(R.styleable.PartialCheckBox_mainColor, ContextCompat.getColor(context, R.color.th_primary));
        disableColor = a.getColor(R.styleable.PartialCheckBox_disableColor, disableColor);
        a.recycle();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // The tint is picked only here, so enabling or disabling the view later changes no color
        // until setChecked runs again.
        if (isEnabled()) {
            setColorFilter(mainColor);
        } else {
            setColorFilter(disableColor);
        }
        if (checked) {
            setImageResource(R.drawable.th_ic_vector_checked);
        } else {
            setImageResource(R.drawable.th_ic_vector_unchecked);
            // An unchecked box is always grey, whatever its enabled state.
            setColorFilter(disableColor);
        }
    }
}
