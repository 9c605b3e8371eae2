/*
 * Download manager that routes its work through DownloadService. Adding a task starts the service
 * instead of scheduling the worker directly. Finishing a task stops the service for that task's
 * start command.
 */
package com.oblatia.wallpapers.fx.sphere.app;

import android.content.Intent;

import tiny.lib.misc.App;
import tiny.lib.misc.utils.IntentUtils;

final class ServiceDownloadManager extends DownloadManager {

	ServiceDownloadManager() {
	}

	@Override
	protected final void onTaskAdded(DownloadTask newTask) {
		// The service's begin command later calls scheduleWorker, so the worker is started from
		// the service.
		Intent pokeService = IntentUtils.create(DownloadService.class);
		pokeService.setAction("begin");
		pokeService.putExtra("dst", newTask.file.toString());
		App.startService(pokeService);
	}

	@Override
	protected final void onTaskFinished(DownloadTask task) {

		// Unlike the base class, this does not quit the worker thread when the queue empties.
		final int startId = task.startId;

		final DownloadService service = DownloadService.instance;

		if (startId >= 0  && service != null)
			service.stopSelf(startId);
	}

	@Override
	public final void scheduleWorker() {
		super.scheduleWorker();
	}

}
