/*
 * Worker step posted once per scheduled task. It takes the head of the manager's queue, downloads
 * it unless cancelled, and sets FAILED on any exception.
 */
package com.oblatia.wallpapers.fx.sphere.app;

import unnamed.Log2;

final class DownloadQueueRunner implements Runnable {

	final DownloadManager manager;

	DownloadQueueRunner(DownloadManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {

		DownloadTask downloader;

		synchronized (manager.pendingTasks) {
			downloader = (DownloadTask) manager.pendingTasks.poll();
		}

		// An empty queue means the task was cancelled or an earlier post already took it.
		if (downloader == null) return;

		try {

			if (DownloadManager.loggingEnabled) Log2.info("processing download task %s", downloader.file);

			if (!downloader.isCancelled()) {

				downloader.status = DownloadStateCode.RUNNING;

				DownloadManager.notifyChanged(downloader);

				DownloadManager.runDownload(downloader);
			}

		} catch (Exception e) {
			Log2.error("error downloading %s", e, downloader.url);
			downloader.status = DownloadStateCode.FAILED;
		}

		synchronized (manager.pendingTasks) {
			// Every taken task leaves tasksByFile, whether it succeeded, failed or was cancelled,
			// so the same file can be requested again.
			manager.tasksByFile.remove(downloader.file);
			manager.onTaskFinished(downloader);
		}

		DownloadManager.notifyChanged(downloader);
	}
}
