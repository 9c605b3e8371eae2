package com.pelmetix.lib.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetix.lib.widget.ViewPagerHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import tiny.lib.misc.AppContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14: an image picked in the image preference goes through the crop screen and is stored. */
@RunWith(RobolectricTestRunner.class)
public class ImagePreferenceTest {

    private static Intent nextStarted(ShadowActivity activity) throws InterruptedException {
        for (int i = 0; i < 300 && activity.peekNextStartedActivityForResult() == null; i++) {
            PrefsXml.idle();
            Thread.sleep(10);
        }
        return activity.getNextStartedActivityForResult().intent;
    }

    @Test
    public void galleryPickIsCroppedStoredAndRecent() throws Exception {
        if (AppContext.getService(ClassProvider.class) == null) {
            // The app binds the crop screen at start (App.onSetup); stand in for it when absent.
            AppContext.bindInstance(ClassProvider.class, new ClassProvider() {
                public Class getTargetClass() {
                    return PrefsXml.Host.class;
                }
            });
        }
        Class cropScreen = ((ClassProvider) AppContext.getService(ClassProvider.class)).getTargetClass();
        PreferenceActivity activity = PrefsXml.show("<com.pelmetix.lib.preference.ImagePreference"
                + " android:key=\"i_bg\" android:title=\"Background\" lib:allowEmbedded=\"true\"/>");
        ImagePreference preference = (ImagePreference) activity.findPreference("i_bg");
        ShadowActivity shadow = shadowOf(activity);

        preference.performClick(activity.getPreferenceScreen());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent gallery = nextStarted(shadow);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());

        Uri picked = Uri.parse("file:///sdcard/DCIM/pano.jpg");
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent(null, picked));
        Intent crop = nextStarted(shadow);
        assertEquals(cropScreen.getName(), crop.getComponent().getClassName());
        assertEquals(picked, crop.getData());
        String output = crop.getStringExtra(ImagePreference.EXTRA_OUTPUT_URI);
        assertNotNull(output);
        assertEquals(picked.toString(), preference.recentImages.getItems().get(0));

        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent(null, Uri.parse(output)));
        assertEquals(output, activity.getPreferenceManager().getSharedPreferences().getString("i_bg", null));

        // With a recent image the picker shows the embedded and recent tabs.
        preference.performClick(activity.getPreferenceScreen());
        AlertDialog tabs = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(tabs.isShowing());
        ViewGroup content = (ViewGroup) ((ViewGroup) tabs.findViewById(android.R.id.custom)).getChildAt(0);
        ViewPagerHeader header = (ViewPagerHeader) content.getChildAt(0);
        assertEquals(2, header.getChildCount());
        assertEquals("Recent", ((TextView) header.getChildAt(1)).getText().toString());
    }
}
