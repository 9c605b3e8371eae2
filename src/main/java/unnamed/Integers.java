/*
 * Copies R.integer resource ids into constants; each field holds a resource id, not the number
 * itself, so callers still read the value through Resources, for example with getInteger.
 */
package unnamed;

import com.oblatia.wallpapers.fx.sphere.R;

/**
 * Integer defaults of the renderer settings and the tips banner (R.integer).
 */
public final class Integers {

    private Integers() {}

    /**
     * The default_ fields follow one pattern: each is the id of the default for the setting named
     * after the prefix.
     */
    public static final int default_slideshow_interval = R.integer.default_slideshow_interval;
    public static final int default_next_image_gesture = R.integer.default_next_image_gesture;
    public static final int default_fov = R.integer.default_fov;
    public static final int default_camera_left_right_sensitivity = R.integer.default_camera_left_right_sensitivity;
    public static final int default_camera_left_right_midpoint = R.integer.default_camera_left_right_midpoint;
    public static final int default_camera_up_down_sensitivity = R.integer.default_camera_up_down_sensitivity;
    public static final int default_camera_up_down_angle = R.integer.default_camera_up_down_angle;
    public static final int default_cinematic_speed = R.integer.default_cinematic_speed;
    public static final int default_sensors_sensitivity = R.integer.default_sensors_sensitivity;
    public static final int default_daytime_opacity = R.integer.default_daytime_opacity;
    public static final int default_brightness = R.integer.default_brightness;
    public static final int default_contrast = R.integer.default_contrast;
    public static final int default_saturation = R.integer.default_saturation;
    public static final int default_orientation = R.integer.default_orientation;
    /**
     * This is the only camel-case field here; it copies tip_cycle_delay, which is not a default_
     * setting.
     */
    public static final int tipCycleDelay = R.integer.tip_cycle_delay;
}
