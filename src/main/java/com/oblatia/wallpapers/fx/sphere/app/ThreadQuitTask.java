package com.oblatia.wallpapers.fx.sphere.app;

import android.os.HandlerThread;

final class ThreadQuitTask implements Runnable {

	final DownloadManager manager;
	final HandlerThread sender;

	ThreadQuitTask(DownloadManager manager, HandlerThread sender) {
		this.manager = manager;
		this.sender = sender;
	}

	@Override
	public final void run() {
		sender.quit();
	}
}
