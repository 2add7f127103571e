/*
 * Pairs an activity with a flag that switches its lifecycle analytics on or off.
 */
package com.welvelix.common.activity;

import android.app.Activity;

public final class ActivityHolder {
    boolean trackingEnabled = true;
    Activity activity;

    ActivityHolder(Activity activity) {
        this.activity = activity;
    }
}
