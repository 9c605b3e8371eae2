/*
 * After the base App setup, registers in Globals the sphere-specific implementations that shared
 * code looks up: the app config, the settings and wallpaper-test activity classes, the wallpaper
 * service class, and one LicenseConfig serving two interfaces.
 */
package com.oblatia.wallpapers.fx.sphere.full;

import com.oblatia.wallpapers.base.App;
import com.oblatia.wallpapers.base.HbWallpaperService;
import com.oblatia.wallpapers.base.WallpaperTestActivity;
import com.oblatia.wallpapers.fx.sphere.ui.SettingsActivity;
import com.oblatia.wallpapers.fx.sphere.ui.WallpaperActivity;
import com.oblatia.wallpapers.utils.AppConfig;

import tiny.lib.billing.KeyProvider;
import tiny.lib.misc.Globals;

public class MyApp extends App {

    @Override
    public void onCreate() {
        super.onCreate();
        Globals.register(AppConfig.class, new SphereAppConfig());
        Globals.register(SettingsActivity.class, MySettings.class);
        Globals.register(WallpaperTestActivity.class, WallpaperActivity.class);
        Globals.register(HbWallpaperService.class, MyWallpaper.class);
        LicenseConfig license = new LicenseConfig();
        // The same instance is registered as KeyProvider and as the licence config, so both read
        // identical values.
        Globals.register(KeyProvider.class, license);
        Globals.register(tiny.lib.license.LicenseConfig.class, license);
    }

}
