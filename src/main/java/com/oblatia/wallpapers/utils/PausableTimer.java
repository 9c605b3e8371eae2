/*
 * Runs a task on a handler every intervalMs, 1250 ms by default. A TimerLoop on its own single
 * thread does the timing by polling the package-private fields shared with this class. Pausing
 * stops the firing, and resume adds the paused time to accumulatedMs, so the interval continues
 * where it stopped.
 */
package com.oblatia.wallpapers.utils;

import android.os.Handler;
import android.os.SystemClock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PausableTimer {
    Handler handler;
    Runnable task;
    ExecutorService executor;
    boolean paused;
    long intervalMs;
    /**
     * Time of the last firing in elapsedRealtime ms, pushed forward by paused spans; it starts at
     * 0, so the first check fires at once.
     */
    long accumulatedMs;
    private TimerLoop loop;
    private long startedAt;

    public PausableTimer(Handler handler, Runnable task) {
        this.handler = handler;
        intervalMs = 1250;
        this.task = task;
        loop = new TimerLoop(this, (byte) 0);
    }

    /** Starts the loop thread; stop() ends it. */
    public final void start() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
            // A second start while running does nothing; after stop, a new executor runs the same
            // loop again.
            executor.submit(loop);
        }
    }

    public final void pause() {
        if (!paused) {
            paused = true;
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    public final void resume() {
        if (paused) {
            // For example, fired at 10000, paused at 10500 and resumed at 12500: accumulatedMs
            // becomes 12000, and the next firing comes at 13250.
            accumulatedMs += SystemClock.elapsedRealtime() - startedAt;
            paused = false;
        }
    }

    public final void stop() {
        if (executor != null) {
            // shutdownNow interrupts the loop thread, and the null executor also makes the loop
            // exit on its next check.
            executor.shutdownNow();
            executor = null;
        }
    }
}
