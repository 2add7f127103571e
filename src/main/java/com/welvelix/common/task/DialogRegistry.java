package com.welvelix.common.task;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The tasks running now, by task id, so that a screen can ask whether the task behind a dialog
 * still runs.
 */
public final class DialogRegistry {

    private static final DialogRegistry INSTANCE = new DialogRegistry();

    public final Map<String, WeakReference<TaskRunState>> tasks = new HashMap<>();

    private DialogRegistry() {
    }

    public static DialogRegistry getInstance() {
        return INSTANCE;
    }
}
