package com.welvelix.common.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvelix.common.TaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RegisteredAsyncTaskTest {

    static final class Sum extends RegisteredAsyncTask<Void, Void, Integer> {
        final List<String> calls = new ArrayList<>();

        @Override
        protected void onPrepare() {
            calls.add("prepare");
            assertTrue(DialogRegistry.getInstance().tasks.containsKey(taskId));
        }

        @Override
        protected Integer runTask() {
            calls.add("run");
            return 1 + 2;
        }

        @Override
        protected void onResult(Integer result) {
            calls.add("result " + result);
        }
    }

    @Test
    public void hooksRunInOrderAndTheTaskLeavesTheRegistry() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Sum task = new Sum();
        task.execute();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("prepare", "run", "result 3"), task.calls);
        assertFalse(DialogRegistry.getInstance().tasks.containsKey(task.taskId));
    }

    @Test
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
                        run.incrementAndGet();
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
