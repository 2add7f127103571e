/*
 * Dismisses the floating window on click, but only when the manager has a dismiss callback
 * registered.
 */
package com.alsato.boost.batterysaver.core;

import android.view.View;

public final class FloatingWindowClickListener implements View.OnClickListener
{
    final FloatingWindowManager manager;

    public FloatingWindowClickListener(FloatingWindowManager manager)
    {
        this.manager = manager;
    }

    @Override
    public final void onClick(View v)
    {
        if (manager.dismissCallback != null)
            manager.scheduleDismiss();
    }
}
