/*
 * Wallpaper service registered by MyApp for HbWallpaperService, adding nothing to
 * LibWallpaperService.
 */
package com.oblatia.wallpapers.fx.sphere.full;

import com.oblatia.wallpapers.fx.sphere.app.LibWallpaperService;

public class MyWallpaper extends LibWallpaperService {

}
