/*
 * Loop body for PausableTimer, run on the timer's single executor thread. Every 100 ms it checks
 * whether intervalMs has passed since accumulatedMs and, if the timer is not paused, posts the
 * task to the timer's handler and records the firing time.
 */
package com.oblatia.wallpapers.utils;

import android.os.SystemClock;

final class TimerLoop implements Runnable {
    final PausableTimer timer;

    private TimerLoop(final PausableTimer pausableTimer) {
        timer = pausableTimer;
    }

    TimerLoop(final PausableTimer pausableTimer, final byte ignored) {
        this(pausableTimer);
    }

    @Override
    public final void run() {
        while (true) {
            // Ends once stop has cleared the executor or interrupted the thread.
            if (timer.executor == null || Thread.currentThread().isInterrupted()) break;
            if (!timer.paused) {
                long now = SystemClock.elapsedRealtime();
                // Checked only every 100 ms, so a firing may come up to 100 ms late.
                if (now - timer.accumulatedMs >= timer.intervalMs) {
                    timer.accumulatedMs = now;
                    timer.handler.post(timer.task);
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                // An interrupt during sleep, such as the one from shutdownNow, also ends the loop.
                break;
            }
        }
    }
}
