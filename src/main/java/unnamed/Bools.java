/*
 * Gives resource ids of boolean defaults under plain names, so preference reads such as
 * Preferences.getBoolean can take them as default arguments; each constant is just the matching
 * R.bool id.
 */
package unnamed;

import com.oblatia.wallpapers.fx.sphere.R;

/**
 * Boolean defaults of the renderer settings and the tips banner (R.bool).
 */
public final class Bools {

    private Bools() {}

    /**
     * Only an id is held here; the boolean itself is read from resources at lookup time, and only
     * when the stored preference is missing or not a readable boolean.
     */
    public static final int default_camera_left_right = R.bool.default_camera_left_right;
    public static final int default_camera_left_right_360 = R.bool.default_camera_left_right_360;
    public static final int default_camera_up_down = R.bool.default_camera_up_down;
    public static final int default_camera_up_down_180 = R.bool.default_camera_up_down_180;
    public static final int default_cinematic = R.bool.default_cinematic;
    public static final int default_cinematic_panning = R.bool.default_cinematic_panning;
    public static final int default_cinematic_tilting = R.bool.default_cinematic_tilting;
    public static final int default_cinematic_zooming = R.bool.default_cinematic_zooming;
    public static final int default_sensors = R.bool.default_sensors;
    public static final int default_sensors_as_compass = R.bool.default_sensors_as_compass;
    public static final int default_sensors_left_right = R.bool.default_sensors_left_right;
    public static final int default_sensors_up_down = R.bool.default_sensors_up_down;
    public static final int default_sensors_reverse = R.bool.default_sensors_reverse;
    public static final int default_daytime = R.bool.default_daytime;
    /**
     * Unlike the others, this constant does not carry the default_ prefix of its resource name.
     */
    public static final int tipClickDismisses = R.bool.tip_click_dismisses;
}
