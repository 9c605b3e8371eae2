/*
 * App configuration for the full sphere wallpaper. It supplies the shared SphereConfig settings, a
 * renderer config, the package id used to build the store link, and the app's external files
 * directory for data.
 */
package com.oblatia.wallpapers.fx.sphere.app;

import com.oblatia.wallpapers.base.RendererConfigBase;
import com.oblatia.wallpapers.fx.sphere.themes.RendererConfig;
import com.oblatia.wallpapers.utils.AppConfig;

import tiny.lib.misc.LibContext;
import tiny.lib.misc.utils.Settings;

public abstract class FullSphereSettings extends AppConfig {

	@Override
	public final Settings getSettings() {
		return SphereConfig.getInstance();
	}

	@Override
	public final RendererConfigBase createRendererConfig(boolean restore) {

		return RendererConfig.create();
	}

	@Override
	public final String getPackageName2() {

		return "com.oblatia.wallpapers.fx.sphere.full";
	}

	@Override
	public final String getStoreUrl() {
		return "market://details?id=" + getPackageName2();
	}

	@Override
	public final boolean supportsLiveBackground() {
		return true;
	}

	@Override
	public final String getDataDirectory() {
		// String.valueOf turns a null directory, returned when external storage is unavailable,
		// into the text null.
		return String.valueOf(LibContext.getContext().getExternalFilesDir(null));
	}
}
