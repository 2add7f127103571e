/*
 * An image button that accepts a touch only inside a centred rectangle, scaled from the view's
 * size by a ratio. A touch-down outside that rectangle is refused, so the button never sees the
 * rest of that gesture. Touches inside go to the normal image view handling, including click
 * listeners.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以按照比例限制可点击区域的 Button
 */
public class AreaClickableButton extends AppCompatImageView {

    /**
     * The fraction of each half-dimension, measured from the centre, that can be clicked; it
     * defaults to the golden-ratio value.
     */
    private float clickableAreaRatio = 0.618f;

    public AreaClickableButton(Context context) {
        super(context);
    }

    public AreaClickableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AreaClickableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * 设置可点击区域的宽高比例
     *
     * @param clickableAreaRatio 宽高比例，0到1之间
     * @see #getClickableAreaRatio()
     */
    public void setClickableAreaRatio(float clickableAreaRatio) {
        // Clamps the value to the range 0 to 1, for example 1.4 becomes 1 and -0.2 becomes 0.
        this.clickableAreaRatio = Math.max(Math.min(clickableAreaRatio, 1), 0);
    }

    /**
     * 获取可点击区域的宽高比例
     *
     * @return 可点击区域的宽高比例
     * @see #setClickableAreaRatio(float)
     */
    public float getClickableAreaRatio() {
        return clickableAreaRatio;
    }

    private OnAreaClickListener clickCallback;

    public void setClickCallback(OnAreaClickListener clickCallback) {
        this.clickCallback = clickCallback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();

            int width = getWidth();
            int height = getHeight();

            // Example: width 100, height 60 and ratio 0.5 give x from 25 to 75 and y from 15 to
            // 45. Note that width / 2 is integer division, so an odd width of 101 gives 50.
            float widthMargin = clickableAreaRatio * (width / 2);
            float l = width / 2 - widthMargin;
            float r = width / 2 + widthMargin;

            float heightMargin = clickableAreaRatio * (height / 2);
            float t = height / 2 - heightMargin;
            float b = height / 2 + heightMargin;

            // Only ACTION_DOWN is tested. Returning false refuses the gesture, so the later move
            // and up events are not delivered to this view.
            if (x < l || x > r || y < t || y > b) {
                return false;
            }
        }

        return super.onTouchEvent(event);
    }

    public interface OnAreaClickListener {
    }
}
