/*
 * Gives out one shared HandlerExecutor. runOnUiThread posts to a Handler on the main looper, so
 * the work runs later even when called from the main thread. runAsync hands work to a cached pool
 * that reuses idle threads and creates new ones as needed.
 */
package net.zallanor.base.util.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiExecutorFactory {

    private static final HandlerExecutor HANDLER_EXECUTOR = new HandlerExecutor();

    public static HandlerExecutor getHandlerExecutor() {
        return HANDLER_EXECUTOR;
    }

    /**
     * Runs work on the main thread, or on a pool of background threads.
     */
    public static class HandlerExecutor {
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final ExecutorService mExecutor = Executors.newCachedThreadPool();

        public void runOnUiThread(Runnable runnable) {
            mHandler.post(runnable);
        }

        public void runAsync(Runnable runnable) {
            mExecutor.execute(runnable);
        }
    }
}
