package tiny.lib.misc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.oblatia.wallpapers.fx.sphere.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

/** Settings read by string-resource keys, with typed resource defaults, whatever type was stored. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void settingsReadResourceKeysWithResourceDefaultsAndStoredTypes() {
        Context ctx = RuntimeEnvironment.getApplication();
        Resources res = ctx.getResources();
        Settings settings = new Settings(ctx) {
            public String getName() {
                return "fx.sphere";
            }
        };
        SharedPreferences file = ctx.getSharedPreferences("fx.sphere", Context.MODE_PRIVATE);
        file.edit().clear().commit();

        assertEquals(res.getInteger(R.integer.default_fov), settings.getInt(R.string.key_fov, R.integer.default_fov));
        assertEquals(res.getInteger(R.integer.default_brightness),
                settings.getFloat(R.string.key_brightness, R.integer.default_brightness), 0f);
        assertEquals(res.getBoolean(R.bool.default_cinematic),
                settings.getBoolean(R.string.key_cinematic, R.bool.default_cinematic));

        // as the preference widgets store them: lists as text, sliders as numbers
        file.edit().putString(ctx.getString(R.string.key_fov), "90")
                .putInt(ctx.getString(R.string.key_brightness), 30)
                .putString(ctx.getString(R.string.key_contrast), "12.5")
                .putString(ctx.getString(R.string.key_cinematic), "true").commit();
        assertEquals(90, settings.getInt(R.string.key_fov, R.integer.default_fov));
        assertEquals(30f, settings.getFloat(R.string.key_brightness, R.integer.default_brightness), 0f);
        assertEquals(12.5f, settings.getFloat(R.string.key_contrast, R.integer.default_contrast), 0f);
        assertEquals("90", settings.getString(R.string.key_fov, R.string.app_name));
        assertTrue(settings.getBoolean(R.string.key_cinematic, R.bool.default_cinematic));

        // unreadable text gives the default; AppPreferences over the same file shares its values
        file.edit().putString(ctx.getString(R.string.key_fov), "wide").commit();
        assertEquals(res.getInteger(R.integer.default_fov), settings.getInt(R.string.key_fov, R.integer.default_fov));
        new AppPreferences(settings.getSharedPreferences()).putString(R.string.key_fov, "60");
        assertEquals(60, settings.getInt(R.string.key_fov, R.integer.default_fov));
    }
}
