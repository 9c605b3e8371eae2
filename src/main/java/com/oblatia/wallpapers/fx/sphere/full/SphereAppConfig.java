/*
 * Full-build app configuration that MyApp registers as AppConfig: it reports a build that is
 * neither free nor test and a fixed config-changed action string, and reads the service label and
 * app name from string resources through Globals.
 */
package com.oblatia.wallpapers.fx.sphere.full;

import com.oblatia.wallpapers.fx.sphere.R;
import com.oblatia.wallpapers.fx.sphere.app.FullSphereSettings;

import tiny.lib.misc.Globals;

final class SphereAppConfig extends FullSphereSettings {

    SphereAppConfig() {
    }

    @Override
    public String getConfigChangedAction() {
        return "com.pelmetix.wallpapers.fx.sphere.CONFIG_CHANGED";
    }

    @Override
    public boolean isFreeVersion() {
        return false;
    }

    @Override
    public boolean isTestBuild() {
        return false;
    }

    @Override
    public String getServiceLabel() {
        return Globals.getString(R.string.service_label);
    }

    @Override
    public String getAppName() {
        return Globals.getString(R.string.app_name);
    }

}
