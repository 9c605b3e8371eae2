/*
 * Live wallpaper service whose engines are SphereEngine instances bound to this service.
 */
package com.oblatia.wallpapers.fx.sphere.app;

import android.service.wallpaper.WallpaperService;

import com.oblatia.wallpapers.base.HbWallpaperService;

public class LibWallpaperService extends HbWallpaperService {

	@Override
	public WallpaperService.Engine onCreateEngine() {
		return new SphereEngine(this);
	}
}
