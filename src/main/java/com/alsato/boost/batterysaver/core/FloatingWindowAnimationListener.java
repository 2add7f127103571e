/*
 * Clears the floating window's icon image once its animation ends; start and repeat events do
 * nothing.
 */
package com.alsato.boost.batterysaver.core;

import android.view.animation.Animation;

public final class FloatingWindowAnimationListener implements Animation.AnimationListener
{
    final FloatingWindowManager manager;

    public FloatingWindowAnimationListener(FloatingWindowManager manager)
    {
        this.manager = manager;
    }

    @Override
    public final void onAnimationStart(Animation animation)
    {
    }

    @Override
    public final void onAnimationEnd(Animation animation)
    {
        manager.iconView.setImageBitmap(null);
    }

    @Override
    public final void onAnimationRepeat(Animation animation)
    {
    }
}
