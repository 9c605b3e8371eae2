/*
 * Test screen that gives its base activity a SphereRenderer built with its first flag off, where
 * the settings screen passes both flags on. It also supplies the class that ClassResolver maps
 * SettingsActivity to, and lets every click fall through to the base handler.
 */
package com.oblatia.wallpapers.fx.sphere.ui;

import android.view.View;

import com.oblatia.wallpapers.base.WallpaperRenderer;
import com.oblatia.wallpapers.base.WallpaperTestActivity;
import com.oblatia.wallpapers.fx.sphere.app.SphereRenderer;
import com.oblatia.wallpapers.fx.sphere.themes.RendererConfig;

import tiny.lib.misc.ClassResolver;

public class WallpaperActivity extends WallpaperTestActivity
{
	RendererConfig rendererConfig = new RendererConfig();

	@Override
	protected final WallpaperRenderer createRenderer() {
		return new SphereRenderer(false, true);
	}

	@Override
	protected final String getConfigKey() {
		return "";
	}

	@Override
	protected final Class getServiceClass() {
		return ClassResolver.resolve(SettingsActivity.class);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		default:
			break;
		}

		super.onClick(v);
	}
}
