/*
 * Background job that turns the URI returned by the image picker into the string the preference
 * stores. doInBackground resolves non-"pack" URIs through UriResolver, and onPostExecute passes
 * the result, possibly null, to setSelectedValue.
 */
package com.oblatia.wallpapers.fx.sphere.prefs;

import android.content.Intent;
import android.net.Uri;

import com.pelmetix.lib.utils.UriResolver;

import tiny.lib.misc.app.TaskResult;
import tiny.lib.misc.app.BackgroundTask;

final class ImageSelectorTask extends BackgroundTask
{

	final Intent							intent;
	final ImageSelectorPreference	preference;
	private String							resolvedUri;

	ImageSelectorTask(
			ImageSelectorPreference preference,
			Intent intent)
	{
		this.preference = preference;
		this.intent = intent;
	}

	@Override
	public void doInBackground()
	{
		Uri uri = intent.getData();
		// "pack" URIs are kept unchanged; all other schemes are resolved first.
		if (!"pack".equals(uri.getScheme()))
			uri = UriResolver.resolve(uri);
		// A null resolution is stored as a null value, which clears the preview.
		this.resolvedUri = uri == null ? null : uri.toString();
	}

	@Override
	public void onPostExecute(
			TaskResult result)
	{
		preference.setSelectedValue(resolvedUri);
	}

}
