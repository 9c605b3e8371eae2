package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.oblatia.wallpapers.base.App;
import com.oblatia.wallpapers.base.SettingsManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Location tracking: a fix reaches the listeners, is stored as the last fix, and its name is cached. */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackingTest {

    @Test
    public void fixIsStoredAsLastFixAndItsPlaceNameCached() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingsManager settings = SettingsManager.getInstance();
        final LocationInfo[] got = new LocationInfo[1];
        LocationCallback callback = new LocationCallback() {
            public void onLocation(LocationInfo location) {
                got[0] = new LocationInfo(location);
            }
        };
        settings.addListener(callback);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(52.51);
        fix.setLongitude(13.39);
        fix.setTime(System.currentTimeMillis());
        // as the location manager reports it (its listener is the tracker)
        LocationTracker.getInstance().onLocationChanged(fix);
        for (int i = 0; i < 500 && got[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(52.51, got[0].latitude, 1e-9);

        LocationInfo last = settings.getStoredSettings();
        assertEquals("Berlin", last.resolveName(true));
        settings.getPrefStore().save();
        settings.removeListener(callback);
        LocationInfo stored = new LocationInfo(App.getUtilsService().getPreferences()
                .getString(PrefKeys.LAST_FIX, PrefKeys.LAST_FIX_DEFAULT));
        assertEquals(-13.39, stored.longitude, 1e-9);
        assertEquals("Berlin", stored.getFreshName());

        // the cache's own database (opened in the process's first application, as the tests share one process)
        Field open = GeocoderCache.class.getDeclaredField("database");
        open.setAccessible(true);
        SQLiteDatabase db = (SQLiteDatabase) open.get(GeocoderCache.getInstance());
        Cursor c = db.rawQuery("SELECT name FROM names WHERE lat=? AND lon=?",
                new String[] {String.valueOf((int) (74 * 52.51)), String.valueOf((int) (74 * -13.39))});
        assertTrue(c.moveToFirst());
        assertEquals("Berlin", c.getString(0));
        c.close();
    }
}
