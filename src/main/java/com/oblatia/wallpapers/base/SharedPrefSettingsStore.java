/*
 * LocationTracker backed by the LAST_FIX preference: each changed fix is serialized into it, and
 * the initial location is parsed back from it or from LAST_FIX_DEFAULT.
 */
package com.oblatia.wallpapers.base;

import unnamed.LocationInfo;
import unnamed.LocationTracker;
import unnamed.PrefKeys;

class SharedPrefSettingsStore extends LocationTracker {

	private SharedPrefSettingsStore() {
	}

	@Override
	protected final LocationInfo loadInitialLocation() {
		String value = App.getUtilsService().getPreferences().getString(PrefKeys.LAST_FIX, PrefKeys.LAST_FIX_DEFAULT);
		return new LocationInfo(value);
	}

	@Override
	protected final void onFixChanged(LocationInfo fix) {
		App.getUtilsService().getPreferences().putString(PrefKeys.LAST_FIX, fix.serialize());
	}
}
