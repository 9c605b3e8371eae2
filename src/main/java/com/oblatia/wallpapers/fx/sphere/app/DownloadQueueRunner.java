package com.oblatia.wallpapers.fx.sphere.app;

import unnamed.Log2;

final class DownloadQueueRunner implements Runnable {

	final DownloadManager reference;

	DownloadQueueRunner(DownloadManager reference) {
		this.reference = reference;
	}

	@Override
	public final void run() {

		DownloadTask downloader;

		synchronized (reference.pendingTasks) {
			downloader = (DownloadTask) reference.pendingTasks.poll();
		}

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

		synchronized (reference.pendingTasks) {
			reference.tasksByFile.remove(downloader.file);
			reference.onTaskFinished(downloader);
		}

		{
			DownloadManager.notifyChanged(downloader);
		}
	}
}
