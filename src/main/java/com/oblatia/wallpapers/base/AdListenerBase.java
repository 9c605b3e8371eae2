package com.oblatia.wallpapers.base;

import unnamed.Prefs;

class AdListenerBase extends com.google.android.gms.ads.a {
    /**
     * Stores the current time in milliseconds under LAST_AD_TIME after the base handling.
     */
    @Override
    public void d() {
        super.d();
        App.getUtilsService().getPreferences().putLong(Prefs.LAST_AD_TIME, System.currentTimeMillis());
    }


}
