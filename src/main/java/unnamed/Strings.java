/*
 * Collects string resource ids under Java names in three groups: the keys that settings are stored
 * and read under, then a default background value and the orientation preference, then texts for
 * dialogs, hints and summaries. Each field copies one R.string id, so a resource removed from the
 * app fails to compile here instead of failing at lookup.
 */
package unnamed;

import com.oblatia.wallpapers.fx.sphere.R;

/**
 * Texts and settings keys (R.string). A renderer key with a row on the settings screen is that row's key.
 */
public final class Strings {

    /**
     * Constants only; never instantiated.
     */
    private Strings() {}

    /**
     * Several field names differ from their resource names. For example, key_camera_left_right is
     * R.string.cfg_h_scroll_hsp, and key_sensors is R.string.cfg_sensors, which the settings tests
     * look up as the sensors row's key. Trace a stored setting by its resource name, not by the
     * field name.
     */
    public static final int key_tex_bg = R.string.cfg_texBg;
    public static final int key_slideshow_interval = R.string.cfg_texBg_slideshow_interval;
    public static final int key_next_image_gesture = R.string.cfg_next_image_gesture;
    public static final int key_camera_left_right = R.string.cfg_h_scroll_hsp;
    public static final int key_camera_left_right_360 = R.string.cfg_h_scroll_360;
    public static final int key_camera_up_down_180 = R.string.cfg_v_scroll_180;
    public static final int key_camera_up_down_sensitivity = R.string.cfg_v_scroll_sensitivity;
    public static final int key_sensors = R.string.cfg_sensors;
    /**
     * From here on the resource names start with key_ and match the field names, unlike the eight
     * cfg_ entries above.
     */
    public static final int key_fov = R.string.key_fov;
    public static final int key_camera_left_right_sensitivity = R.string.key_camera_left_right_sensitivity;
    public static final int key_camera_left_right_midpoint = R.string.key_camera_left_right_midpoint;
    public static final int key_camera_up_down = R.string.key_camera_up_down;
    public static final int key_camera_up_down_angle = R.string.key_camera_up_down_angle;
    public static final int key_cinematic = R.string.key_cinematic;
    public static final int key_cinematic_panning = R.string.key_cinematic_panning;
    public static final int key_cinematic_tilting = R.string.key_cinematic_tilting;
    public static final int key_cinematic_zooming = R.string.key_cinematic_zooming;
    public static final int key_cinematic_speed = R.string.key_cinematic_speed;
    public static final int key_sensors_as_compass = R.string.key_sensors_as_compass;
    public static final int key_sensors_left_right = R.string.key_sensors_left_right;
    public static final int key_sensors_up_down = R.string.key_sensors_up_down;
    public static final int key_sensors_sensitivity = R.string.key_sensors_sensitivity;
    public static final int key_sensors_reverse = R.string.key_sensors_reverse;
    public static final int key_daytime = R.string.key_daytime;
    public static final int key_daytime_opacity = R.string.key_daytime_opacity;
    public static final int key_brightness = R.string.key_brightness;
    public static final int key_contrast = R.string.key_contrast;
    public static final int key_saturation = R.string.key_saturation;
    public static final int default_tex_bg = R.string.default_tex_bg;
    public static final int pref_orientation = R.string.pref_orientation;
    /**
     * From here on the ids are display texts rather than settings keys.
     */
    public static final int live_wallpaper_hint = R.string.live_wallpaper_hint;
    public static final int processing_image = R.string.processing_image;
    /**
     * From here on the field names switch to camelCase, while the resources they point at stay in
     * snake_case.
     */
    public static final int noticeTitle = R.string.notice_title;
    public static final int noticeMessage = R.string.notice_message;
    public static final int pickImageTitle = R.string.pick_image_title;
    public static final int rateTitle = R.string.rate_title;
    public static final int rateMessage = R.string.rate_message;
    public static final int ratePromo = R.string.rate_promo;
    public static final int rateFooter = R.string.rate_footer;
    public static final int sensorsUnavailable = R.string.sensors_unavailable;
    public static final int slideshowSummary = R.string.slideshow_summary;
}
