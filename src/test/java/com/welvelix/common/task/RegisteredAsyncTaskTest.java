package com.welvelix.common.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alsato.boost.batterysaver.core.AppListLoader;
import com.alsato.boost.batterysaver.model.AppInfo;
import com.welvelix.common.AsyncTaskUtils;
import com.welvelix.common.TaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RegisteredAsyncTaskTest {

    @Test
    public void aTaskIsRegisteredFromItsStartUntilItsResult() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppListLoader loader = new AppListLoader(RuntimeEnvironment.getApplication());
        List<String> calls = new ArrayList<>();
        loader.listener = new AppListLoader.Callback() {
            @Override
            public void onStart() {
                calls.add("start " + DialogRegistry.getInstance().tasks.containsKey(loader.taskId));
            }

            @Override
            public void onResult(List<AppInfo> runningApps, Set<AppInfo> candidates) {
                calls.add("result " + DialogRegistry.getInstance().tasks.containsKey(loader.taskId));
            }
        };
        AsyncTaskUtils.execute(loader);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("start true", "result false"), calls);
    }

    @Test(timeout = 60000)
    public void executorRunsTheWholeSource() {
        final AtomicInteger run = new AtomicInteger();
        final List<TaskExecutor.Task> completed = new ArrayList<>();
        TaskExecutor.TaskSource source = new TaskExecutor.TaskSource() {
            int left = 25;

            @Override
            public TaskExecutor.Task next() {
                if (left == 0) {
                    return null;
                }
                left--;
                return new TaskExecutor.Task() {
                    @Override
                    public void execute() {
                        // A task that throws (a photo that can't be read) still completes.
                        if (run.incrementAndGet() == 3) {
                            throw new IllegalStateException("unreadable");
                        }
                    }
                };
            }

            @Override
            public void complete(TaskExecutor.Task task) {
                completed.add(task);
            }

            @Override
            public boolean isDone() {
                return left == 0 && completed.size() == 25;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }
        };
        assertTrue(new TaskExecutor(4, source).awaitCompletion());
        assertEquals(25, run.get());
        assertEquals(25, completed.size());
    }
}
