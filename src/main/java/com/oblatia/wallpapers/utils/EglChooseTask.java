/*
 * Runs on a worker thread: reads EGL color info with the given chooser into the shared holder. It
 * then wakes every thread waiting on the lock, even when the read throws an exception.
 */
package com.oblatia.wallpapers.utils;

import android.opengl.GLSurfaceView;

import unnamed.Log2;
import unnamed.ResultHolder;

final class EglChooseTask implements Runnable {
    final Object lock;
    final ResultHolder result;
    final GLSurfaceView.EGLConfigChooser chooser;

    EglChooseTask(Object lock, ResultHolder result, GLSurfaceView.EGLConfigChooser chooser) {
        this.lock = lock;
        this.result = result;
        this.chooser = chooser;
    }

    @Override
    public final void run() {
        synchronized (lock) {
            try {
                result.set(WallpaperUtils.readEglInfo(chooser));
            }
            catch(Exception exception) {
                Log2.error("EGL colors choose fail", exception);
            }
            // Notifying while holding the lock means the starter, which waits on it, cannot miss
            // the wake-up.
            lock.notifyAll();
        }
    }
}
