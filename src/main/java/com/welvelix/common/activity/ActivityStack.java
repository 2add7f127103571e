package com.welvelix.common.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's DialogActivity screens that are created and not yet destroyed, oldest first.
 */
public final class ActivityStack {

    private static final ActivityStack INSTANCE = new ActivityStack();

    public final List<Activity> activities = new ArrayList<>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return INSTANCE;
    }
}
