/*
 * Shows one of two drawables, read from the checked and unChecked attributes, as a Checkable
 * image. setChecked and toggle each change the flag and then call updateImage to swap the picture.
 * The view starts unchecked and keeps whatever image the layout gave it until one of them is
 * called.
 */
package com.alsato.boost.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.alsato.boost.resources.R;

public class CheckBox extends AppCompatImageView implements Checkable {

    private boolean checked = false;

    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;

    /**
     * Only reachable from inside the class, and it reads no attributes, so both drawables stay
     * null.
     */
    private CheckBox(Context context) {
        super(context);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        initFromAttributes(context, attrs);
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initFromAttributes(context, attrs);
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {
        // Without attributes both drawables stay null, and updateImage then clears the image.
        if (attrs == null) {
            return;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckBox);
        checkedDrawable = typedArray.getDrawable(R.styleable.CheckBox_checked);
        uncheckedDrawable = typedArray.getDrawable(R.styleable.CheckBox_unChecked);
        typedArray.recycle();
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        updateImage();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        this.checked = !checked;
        updateImage();
    }

    private void updateImage() {
        if (this.checked) {
            setImageDrawable(checkedDrawable);
        } else {
            setImageDrawable(uncheckedDrawable);
        }
    }
}
