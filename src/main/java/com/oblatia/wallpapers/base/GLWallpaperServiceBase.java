package com.oblatia.wallpapers.base;

import android.service.wallpaper.WallpaperService;

/**
 * Base service of the GL wallpaper engines (GlWallpaperEngine is its inner engine).
 */
public abstract class GLWallpaperServiceBase extends WallpaperService {
}
