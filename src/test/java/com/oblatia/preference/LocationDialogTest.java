/*
 * Drives the location setting end to end under Robolectric. It opens the settings screen, clicks
 * the location row, searches for a city typed by hand, picks a result and confirms. Every hand-off
 * to background work is followed by host.runUntil on a condition the dialog exposes. At the end
 * the test checks what was stored under the preference key and what was broadcast.
 */
package com.oblatia.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.DialogInterface;
import android.preference.PreferenceActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.oblatia.wallpapers.fx.sphere.R;
import com.oblatia.wallpapers.fx.sphere.full.AppHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tiny.lib.misc.utils.BroadcastUtils;
import tiny.lib.misc.utils.ChangeCallback;
import unnamed.LocationInfo;
import unnamed.ViewIds;

/** The settings' location row: a city search on the weather server, a pick, OK stores it and tells others. */
@RunWith(RobolectricTestRunner.class)
public class LocationDialogTest {

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void searchAndPickStoresTheResolvedPlaceAndSendsChanged() throws Exception {
        AppHost.useServers();
        final List<Object[]> changes = new ArrayList<>();
        ChangeCallback changed = new ChangeCallback() {
            public void onChanged(String key, Object... args) {
                changes.add(args);
            }
        };
        // Registered before the dialog opens so that the broadcast sent on OK is recorded; each
        // delivery appends its arguments to changes.
        BroadcastUtils.register(changed, LocationPreference.CHANGED_ACTION);

        PreferenceActivity settings = AppHost.openSettings().get();
        LocationPreference pref = (LocationPreference) settings.findPreference(settings.getString(R.string.pref_location));
        pref.performClick(settings.getPreferenceScreen());
        LocationDialog dialog = (LocationDialog) ShadowDialog.getLatestDialog();
        // Waits until the dialog has assigned searchButton, which every following step uses.
        host.runUntil(() -> dialog.searchButton != null); // shown

        ((CheckBox) dialog.findView(ViewIds.useLocationCheckBox)).setChecked(false);
        ((EditText) dialog.findView(ViewIds.searchInput)).setText("par");
        dialog.searchButton.performClick();
        // Both conditions must hold, so the wait cannot end on the button's state alone before the
        // search has produced an adapter.
        host.runUntil(() -> dialog.searchButton.isEnabled() && dialog.searchAdapter != null);
        assertEquals(2, dialog.searchAdapter.getCount());
        assertEquals("Paris, Ile-de-France, France",
                ((TextView) dialog.searchAdapter.getView(0, null, dialog.resultsList)).getText().toString());
        assertEquals("Texas", dialog.searchAdapter.getResult(1).adminArea);

        // Calls the item listener directly with position 0, the Paris row, and no view. The pick
        // has its own work to finish before OK is pressed, hence the second wait on the button.
        dialog.onItemClick(dialog.resultsList, null, 0, 0);
        host.runUntil(dialog.searchButton::isEnabled);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runUntil(() -> !changes.isEmpty());

        // LocationInfo keeps longitudes positive west, so Paris, at about 2.35 degrees east, reads
        // back as -2.35.
        LocationInfo stored = new LocationInfo(pref.getSharedPreferences().getString(pref.getKey(), ""));
        assertFalse(stored.valid);
        assertEquals(48.86, stored.latitude, 0.001);
        assertEquals(-2.35, stored.longitude, 0.001);
        assertEquals("Paris", stored.getFreshName());
        assertEquals("Paris", LocationPreference.formatSummary(pref.value).toString());
        // One OK must give exactly one broadcast, and its first argument is the preference itself.
        assertEquals(1, changes.size());
        assertSame(pref, changes.get(0)[0]);
    }
}
