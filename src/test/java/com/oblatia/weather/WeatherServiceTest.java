package com.oblatia.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.format.DateUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oblatia.preference.WeatherForecastPreference;
import com.oblatia.preference.WeatherProviderPreference;
import com.oblatia.wallpapers.base.App;
import com.oblatia.wallpapers.base.SettingsManager;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import stubs.WeatherServer;
import tiny.lib.misc.AppContext;
import tiny.lib.misc.LibUtils;
import tiny.lib.misc.utils.EventListener;
import tiny.lib.misc.utils.Events;
import tiny.lib.misc.utils.PrefsConfigStore;
import unnamed.LocationInfo;
import unnamed.PrefKeys;

/** Weather refresh against the weather server stand-in, and the weather preference rows. */
@RunWith(RobolectricTestRunner.class)
public class WeatherServiceTest {

    /** Points the provider at the stand-in before anything creates it. */
    @Before
    public void useWeatherServer() throws Exception {
        AppContext.getContext().getSharedPreferences(PrefsConfigStore.NAME, Context.MODE_PRIVATE).edit()
                .putString("WEATHER_BASE_URL", WeatherServer.shared().getBaseUrl()).commit();
    }

    @Test
    public void refreshSavesTheWeatherAndNotifiesAndAnUnknownPlaceIsNotFound() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        final List<String> events = new ArrayList<>();
        EventListener updated = new EventListener() {
            public void onEvent(String name, Object... args) {
                events.add(name);
            }
        };
        Events.register(updated, "weather.updated");
        Runnable listener = new Runnable() {
            public void run() {
            }
        };

        setLocation(48.85, 2.36);
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        WeatherService.addListener(listener);
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        WeatherInfo info = WeatherService.getCurrentInfo();
        assertEquals(1, events.size());
        final String reload = App.getUtilsService().getConfigChangedAction();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> reload.equals(i.getAction())));
        assertEquals("Paris", info.locationName);
        assertEquals(21f, info.temp, 0f);
        assertEquals(0f, info.tempMin, 0f);
        assertEquals(WeatherServer.shared().getBaseUrl() + "forecast.asp?location=fr-paris", info.forecastUrl);
        ObjectInputStream saved = new ObjectInputStream(
                new FileInputStream(AppContext.getContext().getFileStreamPath("weather.dat")));
        assertEquals(info.lastUpdate, ((WeatherInfo) saved.readObject()).lastUpdate);
        saved.close();

        // mid-Atlantic: no place within reach
        setLocation(30, -40);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WeatherService.refreshDelay));
        for (int i = 0; i < 500 && !"Location not found".equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("Location not found", ShadowToast.getTextOfLatestToast());
        assertSame(info, WeatherService.getCurrentInfo());
        assertEquals(1, events.size());
        WeatherService.removeListener(listener);
        setLocation("0;0;1;0;;"); // back to the device location
    }

    private static void setLocation(double lat, double lon) {
        Location fix = new Location("");
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        LocationInfo place = new LocationInfo();
        place.setFromLocation(fix);
        place.valid = false;
        setLocation(place.serialize());
    }

    /** Stores the location setting and tells the manager, which may listen to an earlier test's file. */
    private static void setLocation(String value) {
        SharedPreferences file = App.getUtilsService().getSettings().getSharedPreferences();
        file.edit().putString(LibUtils.keyName(PrefKeys.LOCATION), value).commit();
        SettingsManager.getInstance().onSharedPreferenceChanged(file, LibUtils.keyName(PrefKeys.LOCATION));
    }

    @Test
    public void weatherRowsShowProviderAndLastUpdateAndOpenTheForecast() {
        WeatherInfo info = new WeatherInfo();
        info.provider = "aw";
        info.lastUpdate = System.currentTimeMillis();
        info.forecastUrl = "http://127.0.0.1/forecast.asp?location=fr-paris";
        WeatherService.currentWeather = info;
        PreferenceActivity activity = Robolectric.buildActivity(Host.class).setup().get();
        PreferenceScreen screen = activity.getPreferenceManager().createPreferenceScreen(activity);
        WeatherForecastPreference forecast = new WeatherForecastPreference(activity, null);
        screen.addPreference(forecast);

        TextView summary = (TextView) forecast.getView(null, new LinearLayout(activity)).findViewById(android.R.id.summary);
        assertEquals("Forecast by AccuWeather\u00AE", summary.getText().toString());
        ListView rows = new ListView(activity);
        rows.setAdapter(screen.getRootAdapter());
        screen.onItemClick(rows, null, 0, 0);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(info.forecastUrl), browser.getData());

        WeatherProviderPreference provider = new WeatherProviderPreference(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.summary, "AccuWeather").build());
        screen.addPreference(provider);
        assertEquals("AccuWeather, updated " + DateUtils.formatDateTime(activity, info.lastUpdate,
                DateUtils.FORMAT_SHOW_TIME), provider.getSummary().toString());
    }

    public static class Host extends PreferenceActivity {
    }
}
