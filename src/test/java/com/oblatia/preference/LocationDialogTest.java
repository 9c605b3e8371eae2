package com.oblatia.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.WeatherServer;
import tiny.lib.misc.AppContext;
import tiny.lib.misc.utils.BroadcastUtils;
import tiny.lib.misc.utils.ChangeCallback;
import tiny.lib.misc.utils.PrefsConfigStore;
import unnamed.LocationInfo;
import unnamed.ViewIds;

/** The location row: a city search on the weather server, a pick, OK stores it and tells others. */
@RunWith(RobolectricTestRunner.class)
public class LocationDialogTest {

    @Test
    public void searchAndPickStoresTheResolvedPlaceAndSendsChanged() throws Exception {
        AppContext.getContext().getSharedPreferences(PrefsConfigStore.NAME, Context.MODE_PRIVATE).edit()
                .putString("WEATHER_BASE_URL", WeatherServer.shared().getBaseUrl()).commit();
        final List<Object[]> changes = new ArrayList<>();
        ChangeCallback changed = new ChangeCallback() {
            public void onChanged(String key, Object... args) {
                changes.add(args);
            }
        };
        BroadcastUtils.register(changed, LocationPreference.CHANGED_ACTION);

        PreferenceActivity activity = Robolectric.buildActivity(Host.class).setup().get();
        PreferenceScreen screen = activity.getPreferenceManager().createPreferenceScreen(activity);
        LocationPreference pref = new LocationPreference(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.key, "location").build());
        screen.addPreference(pref);
        activity.setPreferenceScreen(screen);
        ListView rows = new ListView(activity);
        rows.setAdapter(screen.getRootAdapter());
        screen.onItemClick(rows, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        LocationDialog dialog = (LocationDialog) ShadowDialog.getLatestDialog();

        ((CheckBox) dialog.findView(ViewIds.useLocationCheckBox)).setChecked(false);
        ((EditText) dialog.findView(ViewIds.searchInput)).setText("par");
        dialog.searchButton.performClick();
        waitFor(dialog, true);
        assertEquals(2, dialog.searchAdapter.getCount());
        assertEquals("Paris, Ile-de-France, France",
                ((TextView) dialog.searchAdapter.getView(0, null, dialog.resultsList)).getText().toString());
        assertEquals("Texas", dialog.searchAdapter.getResult(1).adminArea);

        dialog.onItemClick(dialog.resultsList, null, 0, 0);
        waitFor(dialog, false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        LocationInfo stored = new LocationInfo(pref.getSharedPreferences().getString("location", ""));
        assertFalse(stored.valid);
        assertEquals(48.86, stored.latitude, 0.001);
        assertEquals(-2.35, stored.longitude, 0.001);
        assertEquals("Paris", stored.getFreshName());
        assertEquals("Paris", LocationPreference.formatSummary(pref.value).toString());
        assertEquals(1, changes.size());
        assertSame(pref, changes.get(0)[0]);
    }

    /** Runs the main looper until the search has listed results (or the pick has finished). */
    private static void waitFor(LocationDialog dialog, boolean search) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (dialog.searchButton.isEnabled() && (!search || dialog.searchAdapter != null)) {
                return;
            }
            Thread.sleep(10);
        }
    }

    public static class Host extends PreferenceActivity {
    }
}
