/*
 * Process-wide settings store for the sphere wallpaper, named fx.sphere and created once from the
 * application context when the class loads.
 */
package com.oblatia.wallpapers.fx.sphere.app;

import android.content.Context;

import tiny.lib.misc.App;
import tiny.lib.misc.utils.Settings;

public final class SphereConfig extends Settings {

	private static final SphereConfig instance = new SphereConfig(App.getContext());

	public static SphereConfig getInstance() {
		return instance;
	}

	protected SphereConfig(Context app) {
		super(app);
	}

	@Override
	public final String getName() {
		return "fx.sphere";
	}
}
