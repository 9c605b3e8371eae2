/*
 * Android service that holds one shared ServiceDownloadManager for the whole process. Each begin
 * command stores its startId on the task for the given destination and schedules the worker. When
 * that task finishes, the manager can then stop the service for exactly that command.
 */
package com.oblatia.wallpapers.fx.sphere.app;

import android.content.Intent;

import java.io.File;

import tiny.lib.misc.app.ExService;

public class DownloadService extends ExService {

	private static final ServiceDownloadManager manager = new ServiceDownloadManager();

	public static DownloadTask findTask(File dst) {
		return manager.getTask(dst);
	}

	public static DownloadTask startTask(String src, File dst) {
		return manager.addTask(src, dst);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public void onDestroy() {
		manager.cancelAll();
		instance = null;
		super.onDestroy();
	}

	static DownloadService instance;

	@Override
	public final int handleCommand(final Intent intent, int startId) {

		// A null intent, which a sticky restart may deliver, only returns the restart flag.
		if ("begin".equals(intent == null ? null : intent.getAction())) {

			DownloadTask downloader = null;

			File dst = new File(intent.getStringExtra("dst"));

			if ((downloader = manager.getTask(dst)) != null) downloader.startId = startId;

			manager.scheduleWorker();

		}
		return START_STICKY_COMPATIBILITY;
	}
}
