/*
 * Callback that a result card runs when it is tapped, given the clicked view.
 */
package com.alsato.boost.common.taskresult;

import android.view.View;

public interface CardClickListener {
    void onCardClick(View view);
}
