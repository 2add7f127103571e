/*
 * Exposes progress-dialog listeners by tag and reports whether the task registered under a tag is
 * still running, so progress dialogs can ask their host activity for both.
 */
package com.welvelix.common.ui.activity;

import com.welvelix.common.task.DialogRegistry;
import com.welvelix.common.task.TaskRunState;
import com.welvelix.common.ui.dialog.ProgressDialogFragment;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 按tag提供进度对话框的监听器，并可查询tag对应的任务是否仍在运行。
 */
public abstract class FragmentHostActivity extends TabBaseActivity implements ProgressDialogFragment.ListenerHost {
    private Map<String, ProgressDialogFragment.ProgressListener> dialogs = new HashMap<String, ProgressDialogFragment.ProgressListener>();

    @Override
    public final ProgressDialogFragment.ProgressListener getListener(String tag) {
        return dialogs.get(tag);
    }

    /**
     * True only when the registry holds a tag entry whose weakly held task has not been collected
     * and reports isRunning(). A missing entry, a collected task or a stopped task all give false,
     * and the dialogs map is not consulted.
     */
    @Override
    public final boolean hasListener(String tag) {
        WeakReference<TaskRunState> ref = DialogRegistry.getInstance().tasks.get(tag);
        TaskRunState task = ref != null ? ref.get() : null;
        if (task != null) {
            return task.isRunning();
        } else {
            return false;
        }
    }
}
