package com.ralrarel.sdk.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A small shared pool for short SDK jobs (PnP control, LongTooth start).
 */
public class FixedThreadPool {

    private static final int THREADS = 4;

    private final ExecutorService mExecutor;

    private FixedThreadPool() {
        final AtomicInteger count = new AtomicInteger();
        mExecutor = Executors.newFixedThreadPool(THREADS, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "SDK-FixedThreadPool-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static FixedThreadPool instance() {
        return FixedThreadPoolHolder.INSTANCE;
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }

    /**
     * Builds LongToothProcessor on a pool thread; its first build (once the permissions are
     * granted) starts LongTooth, later calls do nothing.
     */
    public static void startLongTooth() {
        instance().execute(new Runnable() {
            @Override
            public void run() {
                LongToothProcessor.instance();
            }
        });
    }

    private static final class FixedThreadPoolHolder {
        public static final FixedThreadPool INSTANCE = new FixedThreadPool();
    }
}
