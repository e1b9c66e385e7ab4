/*
 * Lazily created singleton around a cached thread pool that runs submitted tasks in the
 * background.
 */
package com.eleven.clearlib.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The library's shared worker pool.
 */
public class ThreadPool {
    private static ThreadPool instance;
    private final ExecutorService executor;

    private ThreadPool() {
        // A cached pool reuses idle threads and starts new ones without a limit, so many tasks at
        // once mean many threads.
        executor = Executors.newCachedThreadPool();
    }

    public static synchronized ThreadPool getInstance() {
        if (instance == null) {
            instance = new ThreadPool();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
