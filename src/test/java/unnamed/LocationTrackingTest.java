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

import java.util.Map;

import com.oblatia.wallpapers.base.App;
import com.oblatia.wallpapers.base.SettingsManager;
import com.oblatia.wallpapers.fx.sphere.full.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A fix from the location manager reaches the listeners, is stored as the last fix, and its place name is cached. */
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
        int[] left = {0};
        LocationCallback[] leaving = new LocationCallback[2]; // two, so one of them is not the last called
        for (int i = 0; i < leaving.length; i++) {
            leaving[i] = new LocationCallback() {
                public void onLocation(LocationInfo location) {
                    left[0]++;
                    settings.removeListener(this);
                }
            };
            settings.addListener(leaving[i]);
        }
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
        assertEquals(2, left[0]);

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

    @Test
    public void nameCacheKeepsTheRecentHalfAndANameOfAPlaceDriftedFromIsNotReturned() throws Exception {
        GeocoderCache names = GeocoderCache.getInstance();
        for (int i = 0; i < 500; i++) {
            names.putLocation(i * 0.1, 0, "place " + i);
        }
        Map held = (Map) AppHost.field("unnamed.GeocoderCache", "entries").get(names);
        assertEquals(250, held.size());
        assertTrue(held.containsKey(CacheEntry.keyOf((int) (74 * 49.9), 0)));

        LocationInfo here = new LocationInfo();
        Location fix = new Location("");
        fix.setLongitude(-30); // at sea: the geocoder has no address there
        here.setFromLocation(fix);
        here.updateLocationName("Mid-Atlantic", true);
        fix.setLatitude(0.015);
        here.setFromLocation(fix);
        fix.setLatitude(0.03); // each step within tolerance, the whole drift not
        here.setFromLocation(fix);
        assertEquals(null, here.resolveName(true));
    }
}
