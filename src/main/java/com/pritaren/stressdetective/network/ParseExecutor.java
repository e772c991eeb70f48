/*
 * Runs background work on one shared thread, so submitted tasks such as network requests run one
 * at a time, in the order they were submitted.
 */
package com.pritaren.stressdetective.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ParseExecutor {

    private static final int DEFAULT_THREAD_POOL_SIZE = 1;

    private static ExecutorService executor = Executors.newFixedThreadPool(DEFAULT_THREAD_POOL_SIZE);

    public static void runInBackground(Runnable runnable) {
        executor.execute(runnable);
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

}
