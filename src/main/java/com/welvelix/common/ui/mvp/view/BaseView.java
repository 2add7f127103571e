package com.welvelix.common.ui.mvp.view;

import android.content.Context;

/**
 * A screen as its presenter sees it.
 */
public interface BaseView {
    Context getContext();
}
