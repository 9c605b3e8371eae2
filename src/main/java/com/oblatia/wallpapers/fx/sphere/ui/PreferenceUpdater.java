/*
 * Shows the slideshow interval and next-image gesture rows only while the background image
 * preference is in slideshow mode. SettingsActivity runs it once after setup and posts it after
 * each background change.
 */
package com.oblatia.wallpapers.fx.sphere.ui;

final class PreferenceUpdater implements Runnable
{
	final SettingsActivity settings;

	PreferenceUpdater(SettingsActivity activity) {
		settings = activity;
	}

	@Override
	public final void run() {
		try {
			boolean slideshow = settings.prefBgTex.isSlideshow();
			settings.prefCatBg.setPreferenceVisible(settings.prefSlideshowInterval, slideshow);
			settings.prefCatBg.setPreferenceVisible(settings.prefNextImageGesture, slideshow);
		} catch (Exception e) {}
	}
}
