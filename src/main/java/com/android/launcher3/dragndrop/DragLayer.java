package com.android.launcher3.dragndrop;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.launcher3.Launcher;
import com.android.launcher3.WorkspaceUtils;
import com.android.launcher3.shortcuts.DeepShortcutView;

/**
 * The launcher's root view: the home screen, all apps and any view floating above them. A touch
 * outside a floating menu closes it.
 */
public class DragLayer extends FrameLayout {
    private final Rect hitRect = new Rect();

    public DragLayer(Context context) {
        super(context);
    }

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View menu = getChildAt(getChildCount() - 1);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && menu instanceof DeepShortcutView) {
            menu.getHitRect(hitRect);
            if (!hitRect.contains((int) ev.getX(), (int) ev.getY())) {
                return WorkspaceUtils.closeOpenViews(Launcher.getLauncher(getContext()));
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
