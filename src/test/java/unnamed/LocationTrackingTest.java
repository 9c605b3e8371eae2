package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;

import com.oblatia.wallpapers.base.App;
import com.oblatia.wallpapers.base.SettingsManager;
import com.oblatia.wallpapers.fx.sphere.full.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J22: a fix from the location manager reaches the listeners, is stored as the last fix, and its place name is cached. */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackingTest {

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void fixIsStoredAsLastFixAndItsPlaceNameCached() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        SettingsManager settings = SettingsManager.getInstance();
        final LocationInfo[] got = new LocationInfo[1];
        LocationCallback callback = new LocationCallback() {
            public void onLocation(LocationInfo location) {
                got[0] = new LocationInfo(location);
            }
        };
        settings.addListener(callback);
        Location fix = new Location("");
        fix.setLatitude(52.51);
        fix.setLongitude(13.39);
        fix.setTime(System.currentTimeMillis());
        for (String provider : locations.getProviders(true)) { // the device reports it from each
            fix.setProvider(provider);
            shadowOf(locations).simulateLocation(fix);
        }
        host.runUntil(() -> got[0] != null);
        assertEquals(52.51, got[0].latitude, 1e-9);

        LocationInfo last = settings.getStoredSettings();
        assertEquals("Berlin", last.resolveName(true));
        settings.getPrefStore().save();
        settings.removeListener(callback);
        LocationInfo stored = new LocationInfo(App.getUtilsService().getPreferences()
                .getString(PrefKeys.LAST_FIX, PrefKeys.LAST_FIX_DEFAULT));
        assertEquals(-13.39, stored.longitude, 1e-9);
        assertEquals("Berlin", stored.getFreshName());

        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("geocoder-cache").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT name FROM names WHERE lat=? AND lon=?",
                new String[] {String.valueOf((int) (74 * 52.51)), String.valueOf((int) (74 * -13.39))});
        assertTrue(c.moveToFirst());
        assertEquals("Berlin", c.getString(0));
        c.close();
        db.close();
    }
}
