package com.obvelio.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for the SDK's file and network work.
 */
public class BackgroundExecutor {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void execute(Runnable r) {
        executor.execute(r);
    }
}
