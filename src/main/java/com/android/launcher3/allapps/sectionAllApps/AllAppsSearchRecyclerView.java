package com.android.launcher3.allapps.sectionAllApps;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.android.launcher3.allapps.ScrollBackgroundDrawable;
import com.android.launcher3.anim.AnimationProperties;
import com.android.launcher3.graphics.HotseatDrawables;

import dcmobile.welvelix.launcher.R;

public class AllAppsSearchRecyclerView extends AllAppsBaseRecyclerView {

    private int backgroundTop;

    public SectionedAppsList apps;
    private ScrollBackgroundDrawable background;

    public AllAppsSearchRecyclerView(Context context) {
        this(context, null);
    }

    public AllAppsSearchRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAppsSearchRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public AllAppsSearchRecyclerView(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The background offset is read once, at construction.
        super(context, attrs, defStyleAttr);
        backgroundTop = getResources().getDimensionPixelSize(R.dimen.bj);
    }


    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
    }

    public void setApps(SectionedAppsList apps) {
        this.apps = apps;
    }

    /**
     * The background is drawn before the items so they appear on top. It is skipped while fully
     * transparent.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (background != null && background.getAlpha() > 0) {
            background.draw(canvas);
        }

        super.onDraw(canvas);
    }

    /**
     * The background's callback is this view, so it must be accepted here for its invalidations to
     * redraw.
     */
    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == background || super.verifyDrawable(who);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateBackgroundBounds();
    }

    /**
     * The hotspot is only moved on an un-intercepted down event while the background is visible.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = super.onInterceptTouchEvent(ev);
        if (!result && ev.getAction() == MotionEvent.ACTION_DOWN && background != null
                && background.getAlpha() > 0) {
            background.setHotspot(ev.getX(), ev.getY());
        }
        return result;
    }

    /**
     * No-op until the background exists. Centred horizontally, with its top at the fixed offset.
     */
    private void updateBackgroundBounds() {
        if (background == null) {
            return;
        }
        // Center bg in parent.
        final int left = (getMeasuredWidth() - background.getIntrinsicWidth()) / 2;
        final int top = backgroundTop;
        background.setBounds(left, top,
                left + background.getIntrinsicWidth(), top + background.getIntrinsicHeight());
    }

    /**
     * The background shows only when a filter is active, the search has finished and nothing
     * matched. It is created lazily at alpha 0 and fades to 255 over 150 ms. Hiding is instant.
     * Any running fade is cancelled first so two animators never drive alpha together.
     */
    public final void updateSearchBackground() {
        // Scroll back to the top.
        scrollToPosition(0);

        boolean showBackground = apps.hasFilter()
                && !apps.isSearchPending() && apps.filteredApps.isEmpty();
        if (showBackground) {
            if (background == null) {
                HotseatDrawables.ensureInitialized(getContext());
                background = HotseatDrawables.getSearchBackground(getContext());
                background.setAlpha(0);
                background.setCallback(this);
                updateBackgroundBounds();
            }
            if (background.getAlpha() != 255) {
                background.alphaAnimator = ScrollBackgroundDrawable.cancelAnimator(background.alphaAnimator);
                background.alphaAnimator = ObjectAnimator.ofInt(background, AnimationProperties.DRAWABLE_ALPHA, 255);
                background.alphaAnimator.setDuration(150L);
                background.alphaAnimator.start();
            }
        } else if (background != null) {
            if (background.getAlpha() != 0) {
                background.alphaAnimator = ScrollBackgroundDrawable.cancelAnimator(background.alphaAnimator);
                background.setAlpha(0);
            }
        }
    }

}
