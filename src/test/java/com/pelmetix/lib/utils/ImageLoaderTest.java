/*
 * Writes a zip holding one PNG, asks ImageLoader for it by a pack URI, and waits on the host until
 * the listener has run. load() clears result, starts the request, pumps with runUntil and returns
 * the bitmap from the array the listener filled, which also carries back the URI and the tag. The
 * listener asserts that it runs on the main looper. The second request names an entry the zip
 * lacks and must still call back, with a null bitmap.
 */
package com.pelmetix.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.oblatia.wallpapers.fx.sphere.full.AppHost;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A pack thumbnail (pack://zip?entry) is decoded in the background and handed over on the UI thread. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public final AppHost host = new AppHost();

    /**
     * Filled only by the listener, as uri, bitmap and tag in that order; null means no callback
     * has arrived yet.
     */
    private Object[] result;

    @Test
    public void decodesPackThumbnailOnUiThread() throws Exception {
        // A solid red 64 by 32 source lets the decoded size and one sampled pixel show that the
        // right image came back.
        Bitmap source = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        File zip = tmp.newFile("pack.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("thumbs/a.png"));
        // PNG is lossless and ignores the quality of 100, so the red pixel comes back exactly.
        source.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        String uri = "pack://" + zip.getAbsolutePath() + "?thumbs/a.png";
        Bitmap bitmap = load(uri, "tag");
        assertEquals(uri, result[0]);
        assertEquals("tag", result[2]);
        assertNotNull(bitmap);
        assertEquals(64, bitmap.getWidth());
        assertEquals(32, bitmap.getHeight());
        assertEquals(Color.RED, bitmap.getPixel(10, 10));

        // a missing entry still calls back, with no bitmap
        assertNull(load("pack://" + zip.getAbsolutePath() + "?thumbs/missing.png", null));
    }

    private Bitmap load(String uri, Object tag) throws Exception {
        // Reset so runUntil waits for this call's callback and not an earlier one.
        result = null;
        ImageLoader.getInstance().load(uri, new ImageLoadListener() {
            @Override
            public void onImageLoaded(String u, Bitmap b, Object t) {
                // Fails the test if the callback arrives off the UI thread.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                result = new Object[] { u, b, t };
            }
        }, tag);
        // A callback with a null bitmap still sets result, so the missing-entry request ends here
        // too.
        host.runUntil(() -> result != null);
        return (Bitmap) result[1];
    }
}
