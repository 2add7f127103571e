package com.welvelix.common.ui.view;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * The lists' item animator: RecyclerView's default add, remove, move and change animations.
 */
public class ThinkItemAnimator extends DefaultItemAnimator {
}
