package com.oblatia.wallpapers.fx.sphere.themes;

import com.oblatia.wallpapers.base.RendererConfigBase;
import com.oblatia.wallpapers.base.SettingsManager;
import com.oblatia.wallpapers.fx.sphere.app.SphereConfig;

import tiny.lib.misc.utils.StringUtils;

import unnamed.Bools;
import unnamed.ConfigIgnore;
import unnamed.ConfigRuntime;
import unnamed.Integers;
import unnamed.LocationInfo;
import unnamed.Strings;
import unnamed.SunCalculator;

public class RendererConfig extends RendererConfigBase
{

	@ConfigIgnore
	private final static SunCalculator	sunCalculator	= new SunCalculator();

	@Override
	public final boolean isPreviewSupported()
	{
		return true;
	}

	public boolean cameraLeftRight;
	public boolean cameraLeftRight360;
	public float cameraLeftRightSensitivity;
	public float cameraLeftRightMidpoint;
	public boolean	cameraUpDown;
	public boolean	cameraUpDown180;
	public float cameraUpDownSensitivity;
	public float	cameraUpDownAngle;
	public boolean	cinematic;
	public boolean	cinematicZooming;
	public boolean	cinematicPanning;
	public boolean	cinematicTilting;
	public float cinematicSpeed;
	public boolean sensors;
	public boolean sensorsAsCompass;
	public boolean sensorsLeftRight;
	public boolean sensorsUpDown;
	public float sensorsSensitivity;
	public boolean sensorsReverse;
	public boolean slideshow;
	public int slideshowInterval;
	public int nextImageGesture;
	public int fov;
	/**
	 * background texture
	 */
	public String texBg = "";
	/**
	 * slideshow texture
	 */
	@ConfigRuntime
	public String texSlideshow;
	public boolean daytime;
	public float daytimeOpacity;
	public float daytimeFactor;
	public float brightness;
	public float contrast;
	public float saturation;

	/**
	 * The byte argument only gives create a separate signature; loading is the same as in the
	 * public constructor.
	 */
	private RendererConfig(byte marker)
	{
		loadSettings();
	}

	public RendererConfig()
	{
		loadSettings();
	}

	public static RendererConfig create()
	{
		return new RendererConfig((byte) 0);
	}

	private void loadSettings()
	{
		SphereConfig cf = SphereConfig.getInstance();
		texBg = cf.getString(Strings.key_tex_bg, Strings.default_tex_bg);
		slideshowInterval = cf.getInt(Strings.key_slideshow_interval, Integers.default_slideshow_interval);
		nextImageGesture = cf.getInt(Strings.key_next_image_gesture, Integers.default_next_image_gesture);
		// Derived from texBg with the same prefix test as ImageSelectorPreference.isSlideshow.
		slideshow = texBg != null && texBg.startsWith("slideshow://");
		fov = cf.getInt(Strings.key_fov, Integers.default_fov);

		cameraLeftRight = cf.getBoolean(Strings.key_camera_left_right, Bools.default_camera_left_right);
		cameraLeftRight360 = cf.getBoolean(Strings.key_camera_left_right_360, Bools.default_camera_left_right_360);
		// The integer default widens to float when passed to getFloat.
		cameraLeftRightSensitivity = cf
				.getFloat(
						Strings.key_camera_left_right_sensitivity,
						Integers.default_camera_left_right_sensitivity);
		// Read as an int and stored in a float field.
		cameraLeftRightMidpoint = cf.getInt(Strings.key_camera_left_right_midpoint, Integers.default_camera_left_right_midpoint);

		cameraUpDown = cf.getBoolean(Strings.key_camera_up_down, Bools.default_camera_up_down);
		cameraUpDown180 = cf.getBoolean(Strings.key_camera_up_down_180, Bools.default_camera_up_down_180);
		cameraUpDownSensitivity = cf
				.getFloat(
						Strings.key_camera_up_down_sensitivity,
						Integers.default_camera_up_down_sensitivity);
		cameraUpDownAngle = cf.getFloat(Strings.key_camera_up_down_angle, Integers.default_camera_up_down_angle);

		cinematic = cf.getBoolean(Strings.key_cinematic, Bools.default_cinematic);
		cinematicPanning = cf.getBoolean(Strings.key_cinematic_panning, Bools.default_cinematic_panning);
		cinematicTilting = cf.getBoolean(Strings.key_cinematic_tilting, Bools.default_cinematic_tilting);
		cinematicZooming = cf.getBoolean(Strings.key_cinematic_zooming, Bools.default_cinematic_zooming);
		cinematicSpeed = cf.getFloat(Strings.key_cinematic_speed, Integers.default_cinematic_speed);

		sensors = cf.getBoolean(Strings.key_sensors, Bools.default_sensors);
		sensorsAsCompass = cf.getBoolean(Strings.key_sensors_as_compass, Bools.default_sensors_as_compass);
		sensorsLeftRight = cf.getBoolean(Strings.key_sensors_left_right, Bools.default_sensors_left_right);
		sensorsUpDown = cf.getBoolean(Strings.key_sensors_up_down, Bools.default_sensors_up_down);
		sensorsSensitivity = cf.getFloat(Strings.key_sensors_sensitivity, Integers.default_sensors_sensitivity);
		sensorsReverse = cf.getBoolean(Strings.key_sensors_reverse, Bools.default_sensors_reverse);

		daytime = cf.getBoolean(Strings.key_daytime, Bools.default_daytime);
		daytimeOpacity = cf.getFloat(Strings.key_daytime_opacity, Integers.default_daytime_opacity);
		// Starts with no dimming until updateDaytimeFactor runs.
		daytimeFactor = 1F;

		brightness = cf.getFloat(Strings.key_brightness, Integers.default_brightness);
		contrast = cf.getFloat(Strings.key_contrast, Integers.default_contrast);
		saturation = cf.getFloat(Strings.key_saturation, Integers.default_saturation);

	}

	public final void updateDaytimeFactor()
	{
		// With daytime off, or a location out of range, the factor stays at 1.
		if (!daytime)
			daytimeFactor = 1f;
		else
		{
			LocationInfo li = SettingsManager.getInstance().getCurrentSettings();
			if (li.isInRange())
			{
				sunCalculator.setLocation(li);
				float alt = (float) sunCalculator.getSunAltitude(System.currentTimeMillis());
				// A linear ramp between -5 and 10: for example, altitude -5 gives 0, 2.5 gives
				// (2.5 + 5) / 15 = 0.5, and 10 or more gives 1.
				if (alt < -5) // full night
					daytimeFactor = 0f;
				else if (alt < 10)
					daytimeFactor = (alt + 5) / 15;
				else
					daytimeFactor = 1f;
			} else
				daytimeFactor = 1f;
		}
	}

	@Override
	public final boolean isCompatibleWith(
			RendererConfigBase newConfig)
	{
		// A null config returns false; a config of another RendererConfigBase subclass fails this
		// cast.
		RendererConfig rc = (RendererConfig) newConfig;
		// Configs are compatible when texBg and the slideshow flag match and, only in slideshow
		// mode, texSlideshow matches too; no other field is compared.
		return rc != null && StringUtils.areEqual(texBg, rc.texBg) && slideshow == rc.slideshow
				&& (!slideshow || StringUtils
						.areEqual(
								texSlideshow,
								rc.texSlideshow));
	}

}
