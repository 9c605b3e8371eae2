/*
 * Screen-saver dream that renders the sphere scene with a SphereRenderer built with both flags
 * false.
 */
package com.oblatia.wallpapers.fx.sphere.app;

import com.oblatia.wallpapers.base.WallpaperDreamBase;
import com.oblatia.wallpapers.base.WallpaperRenderer;

public class LibDream extends WallpaperDreamBase {

	@Override
	protected final WallpaperRenderer createRenderer() {
		return new SphereRenderer(false, false);
	}
}
