/*
 * Shares one thread pool and a main-thread executor across the SDK through an eagerly built
 * singleton.
 */
package com.valmeza.livingdetection.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One pool for network and native work, and the main thread.
 */
public class AppExecutors {
    private static final AppExecutors instance = new AppExecutors();

    /**
     * Three threads that are never shut down; tasks beyond three wait in the queue.
     */
    private final ExecutorService networkIO = Executors.newFixedThreadPool(3);
    private final Executor mainThread = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Posts to the main looper, so the command runs later even when called from the main
            // thread.
            handler.post(command);
        }
    };

    public static AppExecutors getInstance() {
        return instance;
    }

    public ExecutorService networkIO() {
        return networkIO;
    }

    public Executor mainThread() {
        return mainThread;
    }
}
