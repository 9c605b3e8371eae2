/*
 * Lazily starts one looper thread named worker and hands out a single handler on it; the
 * synchronized getHandler keeps concurrent first calls from starting two threads.
 */
package tiny.lib.misc.utils;

import android.os.HandlerThread;

/**
 * The shared worker thread, started on first use.
 */
public final class WorkerThread {

    private static WorkerHandler handler;

    private WorkerThread() {}

    public static synchronized WorkerHandler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("worker");
            thread.start();
            handler = new WorkerHandler(thread.getLooper());
        }
        return handler;
    }
}
