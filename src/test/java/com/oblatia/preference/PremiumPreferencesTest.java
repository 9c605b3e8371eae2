/*
 * Exercises two billing-gated preferences through BillingManager. An unpaid sensors row only
 * offers a purchase and keeps its options group off the list; once paid, its action opens the
 * options dialog. For donations, choosing an amount starts a purchase, and thanks appear only
 * after payment. A purchase request shows up as a started service that carries an ITEM_ID extra.
 */
package com.oblatia.preference;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.view.View;
import android.widget.ListView;

import com.oblatia.wallpapers.fx.sphere.R;
import com.oblatia.wallpapers.fx.sphere.full.AppHost;
import com.pelmetix.lib.preference.DialogPreferenceGroup;
import com.pelmetix.lib.preference.ExpandablePreferenceCategory;
import com.pelmetix.lib.preference.PrefsXml;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import tiny.lib.billing.BillingManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings' premium sensors row and a donate row against the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PremiumPreferencesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final AppHost host = new AppHost();

    /**
     * Runs before each test and waits until BillingManager reports restored, so purchase checks
     * start from a settled state. The result of isInAppSupported is not used.
     */
    @Before
    public void store() throws Exception {
        BillingManager.isInAppSupported();
        host.runUntil(BillingManager::isRestored);
    }

    @Test
    public void sensorsRowIsLockedUntilPaidThenOpensItsOptions() throws Exception {
        // Adds a gyroscope to the shadow sensor manager before the settings open, so the screen is
        // built for a device that has one.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        PreferenceActivity settings = AppHost.openSettings().get();
        PremiumCheckboxPreference sensors = (PremiumCheckboxPreference) settings.findPreference(app.getString(R.string.cfg_sensors));
        // The child tagged checkBoxAction is the row's extra control; while the row is unpaid,
        // clicking it requests the purchase.
        View lock = sensors.getView(null, settings.getListView()).findViewWithTag("checkBoxAction");
        assertEquals(View.VISIBLE, lock.getVisibility());
        lock.performClick();
        assertEquals("sensors", shadowOf(app).peekNextStartedService().getStringExtra("ITEM_ID"));
        host.runUntil(() -> shadowOf(app).peekNextStartedService() == null);
        assertFalse(sensors.isBillingBypassed());
        // unpaid, no row of the screen, every category opened, is the options group
        ListView rows = settings.getListView();
        // Opens every expandable category that is still empty, so its rows join the list, and
        // leaves categories that already hold children alone. The main looper is then idled so the
        // adapter shows the new rows.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Preference row = (Preference) rows.getAdapter().getItem(i);
            if (row instanceof ExpandablePreferenceCategory && ((PreferenceGroup) row).getPreferenceCount() == 0) {
                row.performClick(settings.getPreferenceScreen());
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Preference options = settings.findPreference("sensors_options");
        assertTrue(options instanceof DialogPreferenceGroup);
        // Even with every category open, the options group never appears as a row. A count above
        // 20 shows that the categories really did expand.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            assertNotEquals(options, rows.getAdapter().getItem(i));
        }
        assertTrue(rows.getAdapter().getCount() > 20);

        // Once billing bypass turns true, the view is fetched again from getView rather than
        // reusing the one built while unpaid.
        AppHost.pay("sensors");
        host.runUntil(sensors::isBillingBypassed);
        sensors.performClick(settings.getPreferenceScreen());
        View action = sensors.getView(null, settings.getListView()).findViewWithTag("checkBoxAction");
        assertEquals(View.VISIBLE, action.getVisibility());
        action.performClick();
        // After payment the same tagged control opens the options group as a dialog with five
        // rows.
        AlertDialog group = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(group.isShowing());
        assertEquals(app.getString(R.string.settings_sensors), shadowOf(group).getTitle().toString());
        assertEquals(5, ((ListView) shadowOf(group).getView()).getAdapter().getCount());
    }

    @Test
    public void donationThanksOnlyWhenPaid() throws Exception {
        // Shows a one-row screen built from this XML. The amounts dialog lists the comma-separated
        // product ids in order, so position 1 picks the second id.
        PreferenceActivity activity = PrefsXml.show("<com.oblatia.preference.DonatePreference android:key=\"d\""
                + " android:title=\"Donate\" lib:productIds=\"test.prefs.donate1, test.prefs.donate2\"/>");
        activity.findPreference("d").performClick(activity.getPreferenceScreen());
        AlertDialog amounts = (AlertDialog) ShadowDialog.getLatestDialog();
        amounts.getListView().performItemClick(null, 1, 1);
        assertEquals("test.prefs.donate2", shadowOf(app).peekNextStartedService().getStringExtra("ITEM_ID"));
        host.runUntil(() -> shadowOf(app).peekNextStartedService() == null);
        assertFalse(BillingManager.isPurchased("test.prefs.donate2"));
        // Without payment no new dialog appears; the amounts dialog is still the latest.
        assertEquals(amounts, ShadowDialog.getLatestDialog());

        AppHost.pay("test.prefs.donate2");
        host.runUntil(() -> ShadowDialog.getLatestDialog() != amounts);
        AlertDialog thanks = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        assertEquals("Thank you!", shadowOf(thanks).getTitle().toString());
    }
}
