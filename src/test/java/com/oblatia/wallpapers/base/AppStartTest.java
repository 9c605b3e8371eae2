/*
 * Runs under Robolectric against the application object and checks what app start passed on, as
 * read back from native.log in the cache directory: an environment line with the SDK level and
 * cache path, and a storages line naming external storage. The first test then subscribes to the
 * event bus, sends a media-mounted broadcast and two configuration changes, and expects one event
 * of each name in that order, plus a new storages line. The second test stores a setting, asks
 * Log2.report for a report folder, and checks its three files and their contents.
 */
package com.oblatia.wallpapers.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;


import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tiny.lib.misc.utils.EventBus;
import tiny.lib.misc.utils.EventCallback;
import unnamed.Log2;

/** App start and the diagnostic report. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Robolectric builds the application from the manifest, and the cast fails if that application
     * is not an App.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<String>();
    /**
     * Records only event names, in arrival order, so the final assertion checks both how many
     * events came and their order.
     */
    private final EventCallback listener = (name, args) -> events.add(name);

    /**
     * Start and WallpaperEngineTest also use this. It returns the whole log, or an empty string
     * before anything has written it, so callers' contains checks fail instead of throwing.
     */
    public static String nativeLog() throws Exception {
        File log = new File(RuntimeEnvironment.getApplication().getCacheDir(), "native.log");
        return log.isFile() ? new String(Files.readAllBytes(log.toPath()), "UTF-8") : "";
    }

    @Test
    public void startHandsTheEnvToLibjniAndMountsAndConfigChangesAreAnnounced() throws Exception {
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        String log = nativeLog();
        // The spaces around each value anchor it, so a longer SDK number or a longer cache path
        // cannot match by prefix.
        assertTrue(log, log.contains("env sdk=35 ") && log.contains(" cache=" + app.getCacheDir().getAbsolutePath() + " "));
        assertTrue(log, log.contains("storages " + sdcard));

        EventBus.subscribe(listener, "media_mounted");
        EventBus.subscribe(listener, App.configChangedAction);
        // Splitting on the marker gives one more piece than there are storages lines. The count is
        // taken before the broadcast, so only lines written after it can raise the count.
        int storages = nativeLog().split("storages ").length;
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(sdcard))));
        // The broadcast and the bus events are delivered on the main looper, which must be idled
        // before anything is checked.
        idleMainLooper();
        assertTrue(nativeLog().split("storages ").length > storages);

        Configuration cfg = new Configuration(app.getResources().getConfiguration());
        // The first call passes an unchanged copy and the second a changed fontScale. Only one
        // configChangedAction event is expected, so an unchanged configuration must not be
        // announced.
        app.onConfigurationChanged(cfg);
        cfg.fontScale = 1.3f;
        app.onConfigurationChanged(cfg);
        idleMainLooper();
        // Removes the listener from the bus before asserting, so later activity cannot add to the
        // list.
        EventBus.unsubscribe(listener, new String[] {"media_mounted", App.configChangedAction});
        assertEquals(Arrays.asList("media_mounted", App.configChangedAction), events);
    }

    @Test
    public void reportHoldsTheSettingsAndTheNativeLog() throws Exception {
        // commit writes synchronously, so the value is stored before the report reads the
        // settings.
        App.getUtilsService().getSettings().getSharedPreferences().edit().putString("fov", "75").commit();
        File dir = new File(app.getFilesDir(), "report");
        List<File> files = Arrays.asList(Log2.report(dir));
        // The order of the returned files matters: index 1 is read below as the native log and
        // index 2 as the settings dump.
        assertEquals(Arrays.asList(new File(dir, "report.txt"), new File(dir, "native.log"), new File(dir, "config.txt")), files);
        assertTrue(new String(Files.readAllBytes(files.get(1).toPath()), "UTF-8").contains("env sdk=35"));
        assertTrue(new String(Files.readAllBytes(files.get(2).toPath()), "UTF-8").contains("fov: 75"));
    }
}
