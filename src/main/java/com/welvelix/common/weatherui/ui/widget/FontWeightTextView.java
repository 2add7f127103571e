/*
 * Text view that applies a numeric font weight from an XML attribute by building a typeface of
 * that weight from the current one, keeping its italic style. The constructor reads the weight,
 * releases the attributes and then calls setFontWeight, which does nothing when the attribute was
 * absent.
 */
package com.welvelix.common.weatherui.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import androidx.core.graphics.TypefaceCompat;
import androidx.core.util.Preconditions;

import dcmobile.welvelix.launcher.R;

public class FontWeightTextView extends AppCompatTextView {
    public int fontWeight = -1;

    public FontWeightTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public FontWeightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FontWeightTextView, 0, 0);
        fontWeight = typedArray.getInt(0, -1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            typedArray.close();
        } else {
            typedArray.recycle();
        }
        setFontWeight(fontWeight);
    }

    public int getFontWeight() {
        return fontWeight;
    }

    /**
     * Exits when the stored weight is the -1 default, meaning the attribute was not given; the
     * constructor stores the weight before calling this, so that stored value is what gets
     * checked.
     */
    private void setFontWeight(int fontWeight) {
        if (this.fontWeight == -1) {
            return;
        }
        this.fontWeight = fontWeight;
        Context context = getContext();
        Typeface typeface = getTypeface();
        boolean italic = typeface != null && typeface.isItalic();
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        // Throws IllegalArgumentException for any weight outside 1 to 1000.
        Preconditions.checkArgumentInRange(fontWeight, 1, 1000, "weight");
        Typeface family = typeface == null ? Typeface.DEFAULT : typeface;
        Typeface font = TypefaceCompat.create(context, family, fontWeight, italic);
        setTypeface(font);
    }
}
