/*
 * Drives WeatherService through a refresh against WeatherServer and then checks the two weather
 * preference rows. The first test stores a location in preferences, moves the shadow clock ahead,
 * adds a weather listener and waits for the "weather.updated" event. It then checks the
 * config-changed broadcast, the parsed fields and the copy serialized to weather.dat. A second
 * location with no nearby place must keep the current info object and only show a toast. The
 * second test plants a WeatherInfo in WeatherService.currentWeather and inflates both rows through
 * PrefsXml to read their summaries and follow the forecast click.
 */
package com.oblatia.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.Preference;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.oblatia.wallpapers.base.App;
import com.oblatia.wallpapers.fx.sphere.full.AppHost;
import com.pelmetix.lib.preference.PrefsXml;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import stubs.WeatherServer;
import tiny.lib.misc.AppContext;
import tiny.lib.misc.utils.EventBus;
import tiny.lib.misc.utils.EventListener;
import tiny.lib.misc.utils.Events;
import unnamed.LocationInfo;
import unnamed.PrefKeys;

/** Weather refresh against the weather server stand-in, and the weather preference rows. */
@RunWith(RobolectricTestRunner.class)
public class WeatherServiceTest {

    /**
     * Supplies runUntil, which both refresh steps use to pump work until a condition holds instead
     * of waiting a fixed time.
     */
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void refreshSavesTheWeatherAndNotifiesAndAnUnknownPlaceIsNotFound() throws Exception {
        // Done before any request, so the forecast URL asserted below is built on WeatherServer's
        // base URL.
        AppHost.useServers();
        AppHost.openSettings(); // the app is visible: a failure toasts
        // Collects event names heard on "weather.updated"; the count must still be 1 after the
        // failed second refresh.
        final List<String> events = new ArrayList<>();
        EventListener updated = new EventListener() {
            public void onEvent(String name, Object... args) {
                events.add(name);
            }
        };
        Events.register(updated, "weather.updated");
        // A do-nothing listener whose only job is to be added and then removed around the refresh.
        Runnable listener = new Runnable() {
            public void run() {
            }
        };

        // The clock moves two hours past the stored location's time before the listener is added,
        // and the event is awaited only after that.
        setLocation(48.85, 2.36);
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        WeatherService.addListener(listener);
        host.runUntil(() -> !events.isEmpty());
        WeatherInfo info = WeatherService.getCurrentInfo();
        assertEquals(1, events.size());
        // Besides the event, the refresh must have sent a broadcast with the utils service's
        // config-changed action.
        final String reload = App.getUtilsService().getConfigChangedAction();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> reload.equals(i.getAction())));
        assertEquals("Paris", info.locationName);
        assertEquals(21f, info.temp, 0f);
        assertEquals(0f, info.tempMin, 0f);
        assertEquals(WeatherServer.shared().getBaseUrl() + "forecast.asp?location=fr-paris", info.forecastUrl);
        // weather.dat holds a serialized WeatherInfo, and a matching lastUpdate shows that the
        // refreshed info reached disk.
        ObjectInputStream saved = new ObjectInputStream(
                new FileInputStream(AppContext.getContext().getFileStreamPath("weather.dat")));
        assertEquals(info.lastUpdate, ((WeatherInfo) saved.readObject()).lastUpdate);
        saved.close();

        // mid-Atlantic: no place within reach
        setLocation(30, -40);
        // Two more seconds on the clock plus refreshDelay on the main looper let the delayed
        // refresh for the new location run.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WeatherService.refreshDelay));
        host.runUntil(() -> "Location not found".equals(ShadowToast.getTextOfLatestToast()));
        // A failed lookup keeps the very same info object, and no second update event is sent.
        assertSame(info, WeatherService.getCurrentInfo());
        assertEquals(1, events.size());
        // Both registrations went through static calls, so they are undone here to keep later
        // tests unaffected.
        WeatherService.removeListener(listener);
        EventBus.unregister(updated);
    }

    /**
     * Builds the LocationInfo from a Location fix, clears valid after setFromLocation, and stores
     * its serialized form under PrefKeys.LOCATION.
     */
    private static void setLocation(double lat, double lon) {
        Location fix = new Location("");
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        LocationInfo place = new LocationInfo();
        place.setFromLocation(fix);
        place.valid = false;
        App.getUtilsService().getPreferences().putString(PrefKeys.LOCATION, place.serialize());
    }

    @Test
    public void weatherRowsShowProviderAndLastUpdateAndOpenTheForecast() throws Exception {
        WeatherInfo info = new WeatherInfo();
        info.provider = "aw";
        info.lastUpdate = System.currentTimeMillis();
        info.forecastUrl = "http://127.0.0.1/forecast.asp?location=fr-paris";
        // Sets the static current weather directly, so the rows have data without any refresh.
        WeatherService.currentWeather = info;
        // Row "w" gets its summary from the markup and row "f" has none, so whatever "f" shows
        // comes from the preference class itself.
        PreferenceActivity activity = PrefsXml.show("<com.oblatia.preference.WeatherProviderPreference android:key=\"w\""
                + " android:summary=\"AccuWeather\"/><com.oblatia.preference.WeatherForecastPreference android:key=\"f\"/>");
        Preference forecast = activity.findPreference("f");

        // Binds the row with no view to reuse and reads its summary view; the expected text ends
        // with the registered sign U+00AE.
        TextView summary = (TextView) forecast.getView(null, activity.getListView()).findViewById(android.R.id.summary);
        assertEquals("Forecast by AccuWeather\u00AE", summary.getText().toString());
        // The click must start a VIEW intent whose data is the planted forecastUrl.
        forecast.performClick(activity.getPreferenceScreen());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(info.forecastUrl), browser.getData());
        // The provider row keeps its markup summary and adds the update time, formatted with
        // FORMAT_SHOW_TIME for the activity.
        assertEquals("AccuWeather, updated " + DateUtils.formatDateTime(activity, info.lastUpdate,
                DateUtils.FORMAT_SHOW_TIME), activity.findPreference("w").getSummary().toString());
    }
}
