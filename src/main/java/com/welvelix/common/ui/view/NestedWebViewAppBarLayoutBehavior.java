/*
 * AppBarLayout behavior that, during nested pre-scroll from a NestedWebView, tells the web view
 * whether its top has reached the bottom of the app bar's header. The header is the first Toolbar
 * found depth-first inside the app bar, or else the app bar's first child, and it is cached after
 * the first lookup. The flag goes to handlePreScroll, and then the default AppBarLayout handling
 * runs for every target type.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import webview.NestedWebView;

/**
 * 功能：嵌套滑动时，根据 WebView 顶部是否已到达标题栏底部，通知 WebView 处理滑动
 */
public class NestedWebViewAppBarLayoutBehavior extends AppBarLayout.Behavior {
    /**
     * The no-argument constructor serves use from code; the Context/AttributeSet one is what
     * CoordinatorLayout calls when the behavior is named in layout XML.
     */
    public NestedWebViewAppBarLayoutBehavior() {
    }

    public NestedWebViewAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Cached header view, found on the first nested pre-scroll and reused for the behavior's
     * lifetime.
     */
    private View mHeaderView;

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child,
                                  View target, int dx, int dy, int[] consumed,int type) {

        if (target instanceof NestedWebView) {
            if (mHeaderView == null) {
                if ((mHeaderView = findToolbar(child)) == null) {
                    if (child.getChildCount() > 0) {
                        mHeaderView = child.getChildAt(0);
                    }
                    // An app bar with no children has no header, so the event returns here and
                    // also skips super.onNestedPreScroll.
                    if (mHeaderView == null) {
                        return;
                    }
                }
            }

            int[] toolbarLocation = new int[2];
            mHeaderView.getLocationOnScreen(toolbarLocation);
            int toolbarBottom = toolbarLocation[1] + mHeaderView.getHeight();
            int[] webViewLocation = new int[2];
            target.getLocationOnScreen(webViewLocation);
            int webViewTop = webViewLocation[1];
            int[] appBarLocation = new int[2];
            child.getLocationOnScreen(appBarLocation);

            NestedWebView nestedWebView = (NestedWebView) target;
            // Example: a header at screen y 50 with height 100 has a bottom of 150. A web view top
            // of 150 passes true, and a top of 151 passes false.
            if (webViewTop <= toolbarBottom) {
                nestedWebView.handlePreScroll(dy, true);
            } else {
                nestedWebView.handlePreScroll(dy, false);
            }
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    /**
     * Depth-first search in child order that returns the first Toolbar, or null when the subtree
     * has none.
     */
    private Toolbar findToolbar(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof Toolbar) {
                return (Toolbar) child;
            }
            if (child instanceof ViewGroup) {
                Toolbar toolbar = findToolbar((ViewGroup) child);
                if (toolbar != null) {
                    return toolbar;
                }
            }
        }
        return null;
    }
}
