package com.oblatia.preference;

import android.app.AlertDialog;
import android.app.Application;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;

import com.oblatia.wallpapers.fx.sphere.full.AppHost;
import com.pelmetix.lib.preference.PrefsXml;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tiny.lib.billing.BillingManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17 and J18: the premium checkbox and the donate row against the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PremiumPreferencesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host;

    @Before
    public void store() throws Exception {
        host = new AppHost();
        BillingManager.isInAppSupported();
        host.runUntil(BillingManager::isRestored);
    }

    @Test
    public void premiumCheckboxIsLockedUntilPaidThenOpensItsGroup() throws Exception {
        PreferenceActivity activity = PrefsXml.show("<com.oblatia.preference.PremiumCheckboxPreference android:key=\"p_sensors\""
                + " android:title=\"Sensors\" lib:productId=\"test.prefs.sensors\" lib:dependantCategory=\"p_group\"/>"
                + "<com.pelmetix.lib.preference.DialogPreferenceGroup android:key=\"p_group\" android:title=\"Options\">"
                + "<CheckBoxPreference android:key=\"p_compass\" android:title=\"Compass\"/>"
                + "</com.pelmetix.lib.preference.DialogPreferenceGroup>");
        PremiumCheckboxPreference sensors = (PremiumCheckboxPreference) activity.findPreference("p_sensors");
        View lock = sensors.getView(null, activity.getListView()).findViewWithTag("checkBoxAction");
        assertEquals(View.VISIBLE, lock.getVisibility());
        lock.performClick();
        assertEquals("test.prefs.sensors", shadowOf(app).peekNextStartedService().getStringExtra("ITEM_ID"));
        host.runUntil(() -> shadowOf(app).peekNextStartedService() == null);
        assertFalse(sensors.isBillingBypassed());

        AppHost.pay("test.prefs.sensors");
        host.runUntil(sensors::isBillingBypassed);
        sensors.performClick(activity.getPreferenceScreen());
        View action = sensors.getView(null, activity.getListView()).findViewWithTag("checkBoxAction");
        assertEquals(View.VISIBLE, action.getVisibility());
        action.performClick();
        AlertDialog group = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(group.isShowing());
        assertEquals("Sensors", shadowOf(group).getTitle().toString());
        assertEquals(1, ((ListView) shadowOf(group).getView()).getAdapter().getCount());
    }

    @Test
    public void donationThanksOnlyWhenPaid() throws Exception {
        PreferenceActivity activity = PrefsXml.show("<com.oblatia.preference.DonatePreference android:key=\"d\""
                + " android:title=\"Donate\" lib:productIds=\"test.prefs.donate1, test.prefs.donate2\"/>");
        activity.findPreference("d").performClick(activity.getPreferenceScreen());
        AlertDialog amounts = (AlertDialog) ShadowDialog.getLatestDialog();
        amounts.getListView().performItemClick(null, 1, 1);
        assertEquals("test.prefs.donate2", shadowOf(app).peekNextStartedService().getStringExtra("ITEM_ID"));
        host.runUntil(() -> shadowOf(app).peekNextStartedService() == null);
        assertFalse(BillingManager.isPurchased("test.prefs.donate2"));
        assertEquals(amounts, ShadowDialog.getLatestDialog());

        AppHost.pay("test.prefs.donate2");
        host.runUntil(() -> ShadowDialog.getLatestDialog() != amounts);
        AlertDialog thanks = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        assertEquals("Thank you!", shadowOf(thanks).getTitle().toString());
    }
}
