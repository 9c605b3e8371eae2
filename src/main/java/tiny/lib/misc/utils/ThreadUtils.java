/*
 * One cached pool runs every task: an idle thread is reused, else a new one is made, so tasks
 * never wait in a queue.
 */
package tiny.lib.misc.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared background executor (also behind Threads and TaskRunner).
 */
public final class ThreadUtils {

    private static final AtomicInteger count = new AtomicInteger();

    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            // Threads are numbered background-1, background-2 and so on; as daemons they don't
            // hold the process open.
            Thread t = new Thread(r, "background-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    private ThreadUtils() {}

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
