/*
 * Checks how a background image is chosen. The settings' background row opens the image selector
 * with the stored URI, and the selector lists Gallery, Slideshow and then the packs, checking the
 * entry that matches. A gallery pick comes back as a content URI and ends up in the settings as a
 * file URI. A large screen shows the details pane beside the list and keeps the checked row across
 * a rotation. The slideshow details list the folders that hold images and return the checked one
 * when going back.
 */
package com.oblatia.wallpapers.fx.sphere.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.oblatia.wallpapers.fx.sphere.R;
import com.oblatia.wallpapers.fx.sphere.app.SphereConfig;
import com.oblatia.wallpapers.fx.sphere.full.AppHost;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.MediaStoreStandIn;

/** The settings' background row, the image selector (one and two panes), the gallery and the slideshow folders. */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectorTest {

    /**
     * The external storage root, where image() places the files that the slideshow and the gallery
     * pick find.
     */
    private final File storage = Environment.getExternalStorageDirectory();
    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void mediaStore() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    private static File image(File file) throws Exception {
        file.getParentFile().mkdirs();
        // Makes any missing folders and copies the seaside pack's sun.png; Files.copy throws if
        // the target already exists.
        return Files.copy(Paths.get("stubs/packs/seaside/sun.png"), file.toPath()).toFile();
    }

    /** The selector's list of packs. */
    public static ListView packList(Activity selector) {
        // The pack list is the ListFragment tagged "packs".
        return ((ListFragment) selector.getFragmentManager().findFragmentByTag("packs")).getListView();
    }

    /** Answers the activity's last request for a result with data. */
    private static Intent answer(Activity activity, Uri data) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The request is returned so a test can check the action and type it used.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(data));
        return request;
    }

    @Test
    public void backgroundRowListsThePacksPreselectsAndStoresTheResolvedGalleryPick() throws Exception {
        File picked = image(new File(storage, "DCIM/cam.png"));
        String bg = RuntimeEnvironment.getApplication().getString(R.string.cfg_texBg);
        SharedPreferences prefs = SphereConfig.getInstance().getSharedPreferences();
        // Storing a Seaside image as the background should make Seaside the checked row (position
        // 3).
        prefs.edit().putString(bg, "pack://seaside/sun.png").commit();
        PreferenceActivity settings = AppHost.openSettings().get();
        settings.findPreference(bg).performClick(settings.getPreferenceScreen());
        Intent open = shadowOf(settings).getNextStartedActivityForResult().intent;
        // The background row opens the selector with the stored URI as its data.
        assertEquals("pack://seaside/sun.png", open.getDataString());

        Activity selector = Robolectric.buildActivity(ImageSelectorActivity.class, open).setup().get();
        ListView list = packList(selector);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
        }
        assertEquals(Arrays.asList("Gallery", "Slideshow", "Mountains", "Seaside"), titles);
        assertEquals(3, list.getCheckedItemPosition());

        list.performItemClick(null, 0, 0);
        // The Gallery row asks for an image pick and is answered with media item 1, which is the
        // copied DCIM/cam.png.
        Intent pick = answer(selector, Uri.parse("content://media/external/images/media/1"));
        assertEquals(Intent.ACTION_PICK + " image/*", pick.getAction() + " " + pick.getType());
        assertTrue(selector.isFinishing());
        // The selector's result is handed back to the settings screen as if the selector had
        // returned.
        shadowOf(settings).receiveResult(open, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        // The content URI is resolved through the media store into a file URI, which ends up in
        // the settings over later frames.
        host.runUntil(() -> Uri.fromFile(picked).toString().equals(prefs.getString(bg, null)));
    }

    @Test
    public void largeScreenShowsTheGalleryPickerBesideTheList() throws Exception {
        // The sw600dp qualifier selects the two-pane layout.
        RuntimeEnvironment.setQualifiers("+sw600dp");
        ActivityController<ImageSelectorActivity> screen = Robolectric.buildActivity(ImageSelectorActivity.class,
                new Intent().setData(Uri.parse("file:///sdcard/old.png"))).setup();
        // A file URI as the current background checks Gallery, position 0.
        assertEquals(0, packList(screen.get()).getCheckedItemPosition());
        packList(screen.get()).performItemClick(null, 1, 1);
        packList(screen.get()).performItemClick(null, 0, 0); // the first again, kept across a rotation
        Activity selector = screen.recreate().get();
        // After the rotation the check is still on Gallery, not on Slideshow.
        assertEquals(0, packList(selector).getCheckedItemPosition());
        // In two panes the gallery picker sits in the same activity, under R.id.details.
        selector.findViewById(R.id.details).findViewById(R.id.pick_image).performClick();
        answer(selector, Uri.parse("file:///sdcard/new.png"));
        assertTrue(selector.isFinishing());
        assertEquals("file:///sdcard/new.png", shadowOf(selector).getResultIntent().getDataString());
    }

    @Test
    public void slideshowListsImageFoldersAndReturnsTheCheckedOnes() throws Exception {
        // Two images in Trips and one in Pets give two folder rows.
        image(new File(storage, "Trips/a.png"));
        image(new File(storage, "Trips/b.png"));
        image(new File(storage, "Pets/c.png"));
        Activity selector = Robolectric.buildActivity(ImageSelectorActivity.class).setup().get();
        packList(selector).performItemClick(null, 1, 1);
        Intent details = shadowOf(selector).getNextStartedActivityForResult().intent;
        DetailsActivity screen = Robolectric.buildActivity(DetailsActivity.class, details).setup().get();
        ListView list = ((ListFragment) screen.getFragmentManager().findFragmentById(R.id.details)).getListView();
        host.runUntil(() -> list.getAdapter() != null);

        assertEquals(2, list.getCount());
        TextView row = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.title);
        assertEquals("Trips", row.getText().toString());
        list.performItemClick(null, 1, 1);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals("slideshow://" + new File(storage, "Trips").getAbsolutePath(),
                shadowOf(screen).getResultIntent().getDataString());
    }
}
