/*
 * Runs an interstitial follow-up task, logging any Exception it throws instead of passing it on.
 */
package com.oblatia.wallpapers.base;

import unnamed.Log2;

final class SafeRunnable implements Runnable {

    /**
     * Not read.
     */
    final InterstitialAdListener outer;

    final Runnable task;

    SafeRunnable(InterstitialAdListener listener, Runnable task) {
        this.outer = listener;
        this.task = task;
    }

    @Override
    public final void run() {
        try {
            task.run();
        } catch (Exception e) {
            Log2.error("error running interstitial task", e);
        }
    }

}
