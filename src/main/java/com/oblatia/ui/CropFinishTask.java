/*
 * Finishes the crop screen as a BackgroundTask. doInBackground writes the crop for targetRect and
 * stores the outcome in succeed. onPostExecute then reads succeed to return either RESULT_OK with
 * the output URI or RESULT_CANCELED, and finishes the activity. The chosen crop mode is saved as
 * its ordinal only after a successful write with saving enabled.
 */
package com.oblatia.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;

import com.oblatia.wallpapers.base.App;

import tiny.lib.misc.app.BackgroundTask;
import tiny.lib.misc.app.TaskResult;

import unnamed.KeyIds;

final class CropFinishTask extends BackgroundTask {
	final CropActivity activity;
	final Rect targetRect, sourceRect;

	private boolean succeed;

	CropFinishTask(CropActivity activity, Rect sourceRect, Rect targetRect) {
		this.activity = activity;
		this.sourceRect = sourceRect;
		this.targetRect = targetRect;
	}

	@Override
	public final void doInBackground() {
		succeed = activity.writeCrop(targetRect);
		if (succeed && activity.saveCropMode && activity.cropMode != null) {
			App.getUtilsService().getSettings().putInt(KeyIds.lastCropMode, activity.cropMode.ordinal());
		}
	}

	@Override
	public final void onPostExecute(
			TaskResult result) {
		if (succeed) {
			Intent returnIntent = new Intent(activity.resultSource);
			returnIntent.setData(Uri.parse(activity.outputUri));
			activity.setResult(Activity.RESULT_OK, returnIntent);
		} else {
			activity.setResult(Activity.RESULT_CANCELED);
		}
		super.onPostExecute(result);
		activity.finish();
	}

}
