/*
 * Settings activity registered by MyApp in place of SettingsActivity, adding no behaviour.
 */
package com.oblatia.wallpapers.fx.sphere.full;

import com.oblatia.wallpapers.fx.sphere.ui.SettingsActivity;

public class MySettings extends SettingsActivity {

}
