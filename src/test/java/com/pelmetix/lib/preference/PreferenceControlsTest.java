/*
 * Checks the library's custom preference rows after PrefsXml inflates the ROWS markup into a fresh
 * activity for each test. State is read in two ways: from the shared preferences of the activity's
 * PreferenceManager, or from the views a row binds, where control() takes the second child of a
 * row's view. Changes to the list reach the adapter only after PrefsXml.idle drains the main
 * looper, so clicks are followed by idle wherever the adapter count or a dialog is checked
 * afterwards.
 */
package com.pelmetix.lib.preference;

import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.pelmetix.widgets.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The preference controls, inflated from preference XML into a preference screen. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceControlsTest {
    /**
     * Shared markup: a collapsible category holding two rows, an int list, three radio boxes of
     * which only the first two share group a, and a sideways picker. The entry arrays resolve
     * against the app's resources when compiled.
     */
    private static final String ROWS =
        "<com.pelmetix.lib.preference.ExpandablePreferenceCategory android:key='cat' android:title='Background'>"
        + "<CheckBoxPreference android:key='c_one' android:title='One'/>"
        + "<com.pelmetix.lib.preference.InlineSliderPreference android:key='c_slider' android:defaultValue='50' lib:max='80'/>"
        + "</com.pelmetix.lib.preference.ExpandablePreferenceCategory>"
        + "<com.pelmetix.lib.preference.IntListPreference android:key='c_mode' android:defaultValue='0'"
        + " android:entries='@array/crop_mode_names' android:entryValues='@array/crop_mode_values'/>"
        + "<com.oblatia.preference.RadioBoxPreference android:key='r_a1' lib:group='a' android:defaultValue='true'/>"
        + "<com.oblatia.preference.RadioBoxPreference android:key='r_a2' lib:group='a'/>"
        + "<com.oblatia.preference.RadioBoxPreference android:key='r_b' android:defaultValue='true'/>"
        + "<com.oblatia.preference.HorizontalListPreference android:key='c_pick'"
        + " android:entries='@array/crop_mode_names' android:entryValues='@array/crop_mode_values'/>";

    /** The control under the row's title: the slider bar or the sideways list. */
    private static ViewGroup control(PreferenceActivity activity, String key) {
        // Child 1 of the row's view is the control; the slider test then uses its child 0 as the
        // SeekBar and clicks child 1 to apply the value.
        return (ViewGroup) ((ViewGroup) activity.findPreference(key).getView(null, activity.getListView())).getChildAt(1);
    }

    @Test
    public void expandableCategoryCollapsesAndExpandsItsRows() throws Exception {
        PreferenceActivity activity = PrefsXml.show(ROWS);
        ListView list = activity.getListView();
        // The category starts collapsed, so this count leaves out its two child rows.
        int collapsed = list.getAdapter().getCount();
        ExpandablePreferenceCategory category = (ExpandablePreferenceCategory) activity.findPreference("cat");
        // Hidden rows are still found by key.
        assertNotNull(activity.findPreference("c_slider"));

        // A click toggles expansion; the adapter shows both children only after the looper idles.
        category.performClick(activity.getPreferenceScreen());
        PrefsXml.idle();
        assertEquals(collapsed + 2, list.getAdapter().getCount());
        // Hiding one child of an expanded category removes just that row, so the count drops by
        // one.
        category.setPreferenceVisible(activity.findPreference("c_one"), false);
        PrefsXml.idle();
        assertEquals(collapsed + 1, list.getAdapter().getCount());
        // Collapsing again also hides the child that was still shown, so the count returns to the
        // first value.
        category.performClick(activity.getPreferenceScreen());
        PrefsXml.idle();
        assertEquals(collapsed, list.getAdapter().getCount());
    }

    @Test
    public void inlineSliderAppliesValueAndKeepsPendingAcrossRestart() throws Exception {
        PreferenceActivity activity = PrefsXml.show(ROWS);
        ViewGroup slider = control(activity, "c_slider");
        ((SeekBar) slider.getChildAt(0)).setProgress(30);
        // Applying stores the bar's 30 as an int under the row key.
        slider.getChildAt(1).performClick();
        assertEquals(30, activity.getPreferenceManager().getSharedPreferences().getInt("c_slider", -1));

        ((SeekBar) control(activity, "c_slider").getChildAt(0)).setProgress(70);
        // Moving the bar to 70 without applying leaves a pending value. Restoring the saved
        // hierarchy state into a second activity must bring back 70 with the apply view enabled,
        // while the stored value stays 30.
        Bundle state = new Bundle();
        activity.getPreferenceScreen().saveHierarchyState(state);
        PreferenceActivity restarted = PrefsXml.show(ROWS);
        restarted.getPreferenceScreen().restoreHierarchyState(state);
        slider = control(restarted, "c_slider");
        assertEquals(70, ((SeekBar) slider.getChildAt(0)).getProgress());
        assertTrue(slider.getChildAt(1).isEnabled());
        assertEquals(30, restarted.getPreferenceManager().getSharedPreferences().getInt("c_slider", -1));
    }

    @Test
    public void intListStoresTheChosenIntAndShowsItsEntry() throws Exception {
        PreferenceActivity activity = PrefsXml.show(ROWS);
        // Opens the list dialog, which ShadowAlertDialog returns as the latest one.
        activity.findPreference("c_mode").performClick(activity.getPreferenceScreen());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Picking position 1 must close the dialog, store entry value 1 as an int rather than a
        // string, and show that entry's name as the summary.
        dialog.getListView().performItemClick(null, 1, 1);
        PrefsXml.idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, activity.getPreferenceManager().getSharedPreferences().getInt("c_mode", -1));
        assertEquals("Portrait", activity.findPreference("c_mode").getSummary().toString());
    }

    @Test
    public void radioBoxesOfOneGroupStayExclusive() throws Exception {
        PreferenceActivity activity = PrefsXml.show(ROWS);
        CheckBoxPreference a2 = (CheckBoxPreference) activity.findPreference("r_a2");
        // The second click must not uncheck r_a2. Checking it clears r_a1 of the same group, while
        // r_b, which has no group, stays checked.
        a2.performClick(activity.getPreferenceScreen());
        a2.performClick(activity.getPreferenceScreen());
        assertTrue(a2.isChecked());
        assertFalse(((CheckBoxPreference) activity.findPreference("r_a1")).isChecked());
        assertTrue(((CheckBoxPreference) activity.findPreference("r_b")).isChecked());
    }

    @Test
    public void horizontalListStoresAPick() throws Exception {
        PreferenceActivity activity = PrefsXml.show(ROWS);
        HorizontalListView list = (HorizontalListView) control(activity, "c_pick");
        // One child per entry of the array, four here.
        assertEquals(4, list.getChildCount());
        // Picking position 2 stores its entry value as a string and marks that child as selected.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals("2", activity.getPreferenceManager().getSharedPreferences().getString("c_pick", null));
        assertTrue(list.getChildAt(2).isSelected());
    }
}
