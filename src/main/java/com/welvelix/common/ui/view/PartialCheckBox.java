/*
 * A tri-state checkbox drawn as a tinted vector image. State 1 shows the checked icon, 2 the
 * unchecked icon, and 3 the partial icon. The checked and partial states use the main color while
 * enabled and the disabled color otherwise. The unchecked state always uses the disabled color.
 * Colors come from XML attributes, with the theme's primary color and a grey as defaults.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.welvelix.common.ui.R;

/**
 * 支持选中、未选中和部分选中三种状态的复选框
 */
public class PartialCheckBox extends AppCompatImageView {

    private int mainColor;
    private int disableColor;

    /**
     * Starts as 2 (unchecked), but no icon is set until setCheckState is first called.
     */
    private int checkState = 2;

    public PartialCheckBox(Context context) {
        super(context);
        readAttributes(context, null, 0);
    }

    public PartialCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public PartialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {

        // The grey default is set before the early return, so it also applies to views built in
        // code.
        disableColor = Color.parseColor("#737373");
        if (attrs == null) {
            mainColor = ContextCompat.getColor(context, R.color.th_primary);
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PartialCheckBox, defStyleAttr, defStyleAttr);
        mainColor = a.getColor(R.styleable.PartialCheckBox_mainColor, ContextCompat.getColor(context, R.color.th_primary));
        disableColor = a.getColor(R.styleable.PartialCheckBox_disableColor, disableColor);
        a.recycle();
    }


    public void setCheckState(int checkState) {
        // The tint follows the enabled state first; the unchecked case below replaces it with the
        // disabled color.
        if (isEnabled()) {
            setColorFilter(mainColor);
        } else {
            setColorFilter(disableColor);
        }
        this.checkState = checkState;
        // Any value other than 1, 2 or 3 is stored, but both the icon and the tint chosen above
        // stay unchanged.
        switch (checkState) {
            case 1:
                setImageResource(R.drawable.th_ic_vector_checked);
                break;
            case 2:
                setImageResource(R.drawable.th_ic_vector_unchecked);
                setColorFilter(disableColor);
                break;
            case 3:
                setImageResource(R.drawable.th_ic_vector_partial_checked);
                break;

        }
    }

    public int getCheckState() {
        return this.checkState;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Keeps the tint rule used by setCheckState: unchecked boxes stay grey even when enabled.
        if (enabled && checkState != 2) {
            setColorFilter(mainColor);
        } else {
            setColorFilter(disableColor);
        }
    }
}
