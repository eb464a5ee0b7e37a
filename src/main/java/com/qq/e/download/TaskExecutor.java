/*
 * A singleton that hands out a cached thread pool for background work and one executor that posts
 * to the main looper for UI and callback work.
 */
package com.qq.e.download;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * execute and runInBackground run work off the main thread; the three executors run it on the main
 * thread (web view and view work, listener callbacks).
 */
public final class TaskExecutor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();

    /**
     * The cached pool creates threads on demand, reuses idle ones, and ends a thread after sixty
     * seconds without work.
     */
    private final ExecutorService background = Executors.newCachedThreadPool();
    private final Executor main = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable r) {
            // Posting always queues the task, even when called on the main thread, so it runs
            // after the current message finishes.
            handler.post(r);
        }
    };

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable r) {
        background.execute(r);
    }

    public void runInBackground(Runnable r) {
        background.execute(r);
    }

    public Executor getExecutor() {
        return main;
    }

    public Executor getMainExecutor() {
        return main;
    }

    public Executor getCallbackExecutor() {
        return main;
    }
}
