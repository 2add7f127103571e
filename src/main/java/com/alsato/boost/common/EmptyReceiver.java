/*
 * A broadcast receiver that ignores every intent; onReceive has an empty body.
 */
package com.alsato.boost.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class EmptyReceiver extends BroadcastReceiver {
    public EmptyReceiver() {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
    }
}
