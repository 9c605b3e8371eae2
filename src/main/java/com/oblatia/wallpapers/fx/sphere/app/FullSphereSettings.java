package com.oblatia.wallpapers.fx.sphere.app;

import com.oblatia.wallpapers.base.RendererConfigBase;
import com.oblatia.wallpapers.fx.sphere.themes.RendererConfig;
import com.oblatia.wallpapers.utils.AppConfig;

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
}
