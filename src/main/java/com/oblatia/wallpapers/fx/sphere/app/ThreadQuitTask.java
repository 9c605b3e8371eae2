/*
 * Runnable posted by DownloadManager.cancelAll that quits the download HandlerThread's looper,
 * which ends the worker thread.
 */
package com.oblatia.wallpapers.fx.sphere.app;

import android.os.HandlerThread;

final class ThreadQuitTask implements Runnable {

	final DownloadManager manager;
	final HandlerThread thread;

	ThreadQuitTask(DownloadManager manager, HandlerThread thread) {
		this.manager = manager;
		this.thread = thread;
	}

	@Override
	public final void run() {
		thread.quit();
	}
}
