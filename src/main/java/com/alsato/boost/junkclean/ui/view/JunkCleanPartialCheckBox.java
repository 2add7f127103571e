package com.alsato.boost.junkclean.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.welvelix.common.ui.view.PartialCheckBox;

/**
 * Maps the boolean Checkable API onto PartialCheckBox states: state 1 counts as checked and state
 * 2 as unchecked. Any other state, such as half-checked, reads as not checked.
 */
public class JunkCleanPartialCheckBox extends PartialCheckBox implements Checkable {

    public JunkCleanPartialCheckBox(Context context) {
        super(context);
    }

    public JunkCleanPartialCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JunkCleanPartialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Change the checked state of the view
     *
     * @param checked The new checked state
     */
    @Override
    public void setChecked(boolean checked) {
        if (checked) {
            setCheckState(1);
        } else {
            setCheckState(2);
        }
    }

    /**
     * @return The current checked state of the view.
     * 如果状态是半选中状态，会返回 false。请使用 {@link #getCheckState()} 方法查看当前真正的状态
     */
    @Override
    public boolean isChecked() {
        return getCheckState() == 1;
    }

    /**
     * Change the checked state of the view to the inverse of its current state
     */
    @Override
    public void toggle() {
        // From a half-checked state, isChecked() is false, so toggling always moves to fully
        // checked (state 1).
        setChecked(!isChecked());
    }
}
