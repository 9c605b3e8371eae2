/*
 * State of one download: destination, URL, status and byte counters. It also holds references to
 * the manager's queue and file map, so cancel can remove the task from both.
 */
package com.oblatia.wallpapers.fx.sphere.app;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import unnamed.Log2;

public final class DownloadTask {

	private final HashMap tasksByFile;

	private final List queue;

	public final File file;
	public final String url;

	int status;

	long totalBytes, downloadedBytes;

	int startId;

	DownloadTask(
					String url,
					File dst,
					List queue,
					HashMap tasksByFile) {
		this.queue = queue;
		this.tasksByFile = tasksByFile;
		this.url = url;
		this.file = dst;
		this.status = DownloadStateCode.QUEUED;
		// A value of -1 means no service command is tied to the task yet and the total size is not
		// yet known.
		startId = -1;
		totalBytes = -1;
	}

	public final void cancel() {
		if (DownloadManager.loggingEnabled) Log2.info("stop download task %s", file);
		status = DownloadStateCode.CANCELLED;
		synchronized (queue) {
			queue.remove(this);
			tasksByFile.remove(file);
		}
	}

	public final boolean isCancelled() {
		// The runner checks this after each buffer read, so a running download stops at its next
		// read.
		return status == DownloadStateCode.CANCELLED;
	}

	public final boolean isPending() {
		return status == DownloadStateCode.QUEUED || status == DownloadStateCode.RUNNING;
	}

	public final long getTotalBytes() {
		return totalBytes;
	}

	public final long getDownloadedBytes() {
		return downloadedBytes;
	}

	public final int getStatus() {
		return status;
	}
}
