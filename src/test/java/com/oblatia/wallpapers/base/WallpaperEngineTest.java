/*
 * Creates the wallpaper engine and the dream the way the system would, filling by reflection the
 * fields that Robolectric leaves unset, then feeds them visibility, offsets, touches, sensor
 * events and locations. Each check reads the native log, where every line carries the renderer's
 * handle. logged extracts matches, await polls for up to a minute while idling the main looper,
 * and settle waits until the renderer is idle and its loads stop changing. Each test stages
 * settings in prefs, and startEngine commits them. The virtual clock is advanced to pass slideshow
 * intervals and the double-tap pause.
 */
package com.oblatia.wallpapers.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.SystemClock;
import android.service.dreams.DreamService;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.android.internal.policy.PhoneWindow;
import com.oblatia.wallpapers.fx.sphere.app.LibDream;
import com.oblatia.wallpapers.fx.sphere.full.AppHost;
import com.oblatia.wallpapers.fx.sphere.full.MyWallpaper;
import com.oblatia.wallpapers.fx.sphere.themes.PackRegistry;
import com.oblatia.wallpapers.fx.sphere.themes.PackUtils;
import com.oblatia.wallpapers.utils.SlideshowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import sun.misc.Unsafe;
import tiny.lib.billing.BillingManager;
import tiny.lib.misc.utils.EventBus;
import tiny.lib.misc.utils.EventListener;
import unnamed.LocationTracker;
import unnamed.PrefKeys;
import unnamed.Strings;

/**
 * The live wallpaper, its slideshow, motion sensors, daytime dimming and the daydream, run as
 * Android runs them, checked through what the native stand-in receives (its log).
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperEngineTest {

    @Rule
    public final AppHost host = new AppHost();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A dynamic proxy that answers every boolean method with false, every int method with 0 and
     * everything else with null. That is enough for the engine's callbacks without a real surface.
     */
    private static final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
            new Class[] {SurfaceHolder.class}, (p, m, a) -> m.getReturnType() == boolean.class ? false
                    : m.getReturnType() == int.class ? 0 : null);
    /**
     * Built but not committed in register, so a test can add its own settings before startEngine
     * commits them together.
     */
    private SharedPreferences.Editor prefs;

    @Before
    public void register() {
        // speed 50: a frame every 8 ms, not a busy loop
        prefs = App.getUtilsService().getSettings().getSharedPreferences().edit().clear()
                .putInt(app.getString(PrefKeys.SPEED), 50);
    }

    /** Puts a string setting by its key resource. */
    private SharedPreferences.Editor set(int key, String value) {
        // Returned uncommitted, so a caller can chain more puts and commit once.
        return App.getUtilsService().getSettings().getSharedPreferences().edit().putString(app.getString(key), value);
    }

    private HbWallpaperEngine startEngine() throws Exception {
        prefs.commit();
        return attachEngine();
    }

    /** MyWallpaper's engine, attached as the system attaches it, on a visible 720x1280 surface. */
    static HbWallpaperEngine attachEngine() throws Exception {
        HbWallpaperEngine e = (HbWallpaperEngine) Robolectric.setupService(MyWallpaper.class).onCreateEngine();
        // Engine methods read this private field, which is null when the system has not attached
        // the engine. Unsafe.allocateInstance fills it with an object whose constructor never ran.
        Field wrapper = WallpaperService.Engine.class.getDeclaredField("mIWallpaperEngine");
        Field unsafe = Unsafe.class.getDeclaredField("theUnsafe");
        wrapper.setAccessible(true);
        unsafe.setAccessible(true);
        wrapper.set(e, ((Unsafe) unsafe.get(null)).allocateInstance(wrapper.getType()));
        // The callbacks come in the system's order: create, surface created, size, then visible.
        e.onCreate(holder);
        e.onSurfaceCreated(holder);
        e.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 720, 1280);
        e.onVisibilityChanged(true);
        return e;
    }

    /** LibDream, set up as the system sets it up and attached to a window. */
    static LibDream attachDream() throws Exception {
        LibDream dream = Robolectric.setupService(LibDream.class);
        Field window = DreamService.class.getDeclaredField("mWindow");
        window.setAccessible(true);
        // mWindow is unset unless the system attaches the dream. A PhoneWindow here lets
        // onAttachedToWindow and later view lookups find a window.
        window.set(dream, new PhoneWindow(dream));
        dream.onAttachedToWindow();
        return dream;
    }

    static void stop(HbWallpaperEngine e) throws Exception {
        int h = e.renderer.nativeHandle;
        // Undoes attachEngine in reverse order, then waits for the renderer's release line.
        e.onVisibilityChanged(false);
        e.onSurfaceDestroyed(holder);
        e.onDestroy();
        await(h, "release");
    }

    /**
     * The first groups of renderer h's native log lines matching what, a group equal to the one
     * before counted once.
     */
    static List<String> logged(int h, String what) throws Exception {
        List<String> found = new ArrayList<String>();
        // The handle goes before the caller's pattern so lines from other renderers are excluded.
        // If what has a capture group, group 1 is kept; otherwise the whole match is.
        for (Matcher m = Pattern.compile("renderer " + h + " " + what).matcher(AppStartTest.nativeLog()); m.find();) {
            String g = m.groupCount() > 0 ? m.group(1) : m.group();
            // Only consecutive repeats collapse: the groups 3, 3, 4, 3 give [3, 4, 3].
            if (found.isEmpty() || !g.equals(found.get(found.size() - 1))) {
                found.add(g);
            }
        }
        return found;
    }

    /** Waits (a minute at most: a hang) until count of them are logged; returns them. */
    static List<String> await(int h, String what, int count) throws Exception {
        // Polls every 20 ms of real time and idles the main looper between checks, so posted
        // callbacks can write the awaited lines. After 60 s it fails with the whole log.
        for (long end = System.currentTimeMillis() + 60000; logged(h, what).size() < count; Thread.sleep(20)) {
            if (System.currentTimeMillis() >= end) {
                fail("no " + count + " of '" + what + "' in\n" + AppStartTest.nativeLog());
            }
            idleMainLooper();
        }
        return logged(h, what);
    }

    static String await(int h, String what) throws Exception {
        // Returns the first match, for example the slot number when what captures it.
        return await(h, what, 1).get(0);
    }

    /** Waits until renderer h loaded uri (a regex) and bound its texture slot. */
    private static void awaitTexture(HbWallpaperEngine e, String uri) throws Exception {
        int h = e.renderer.nativeHandle;
        // The inner await captures the slot used by the load. The outer await waits for that same
        // slot to be bound, and the closing newline stops slot 1 from matching slot 12.
        await(h, "texture slot=" + await(h, "load kind=0 uri=" + uri + " slot=([1-9]\\d*)") + "\n");
        settle(e);
    }

    /**
     * Waits until e's renderer has settled (no texture waits for the GL thread, no load for
     * 300 ms): a change that comes while a texture waits is dropped.
     */
    private static void settle(HbWallpaperEngine e) throws Exception {
        String loads = "";
        // quiet counts consecutive 20 ms checks; 15 of them make the 300 ms.
        for (long end = System.currentTimeMillis() + 60000, quiet = 0; quiet < 15; Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idleMainLooper();
            String now = logged(e.renderer.nativeHandle, "load .*").toString();
            // A busy renderer or any new load resets the count to zero.
            quiet = e.renderer.isBusy() || !now.equals(loads) ? 0 : quiet + 1;
            loads = now;
        }
    }

    @Test
    public void engineDrawsLoadsBackgroundsPausesAndFollowsSettings() throws Exception {
        File pack = installPack();
        HbWallpaperEngine e = startEngine();
        int h = e.renderer.nativeHandle;
        assertTrue(HbWallpaperService.isActive());
        await(h, "gl thread");
        awaitTexture(e, "\\S+/backgrounds/default.png");
        await(h, "frame");
        // Speed 50 from register gives an 8 ms frame delay.
        assertEquals(8, e.glThread.frameDelay);

        // An xStep of 0.25 means five pages (1 / 0.25 + 1), and an xOffset of 0.5 is page 2 (0.5 /
        // 0.25), as the expected line states.
        e.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, -360, 0);
        await(h, "offsets x=0.500 y=0.000 xstep=0.250 ystep=0.000 pages=5 page=2");

        e.onVisibilityChanged(false);
        assertTrue(e.renderer.isPaused());
        Thread.sleep(300);
        // The frame count after the first sleep is the baseline; no new frame may appear during
        // the second sleep.
        int frames = logged(h, "frame (\\d+)").size();
        Thread.sleep(300);
        assertEquals(frames, logged(h, "frame (\\d+)").size());
        e.onVisibilityChanged(true);
        assertFalse(e.renderer.isPaused());
        // One more frame than the baseline shows that drawing has resumed.
        await(h, "frame (\\d+)", frames + 1);

        // a picked image and the speed setting, through the settings broadcast
        File picked = new File(app.getFilesDir(), "picked.jpg");
        new FileOutputStream(picked).close();
        set(Strings.key_tex_bg, picked.getPath()).putInt(app.getString(PrefKeys.SPEED), 25).commit();
        // This broadcast tells the engine to read the settings just committed.
        app.sendBroadcast(new android.content.Intent(App.getUtilsService().getConfigChangedAction()));
        awaitTexture(e, picked.getPath());
        // Speed 25 gives a 12 ms delay, where 50 gave 8.
        assertEquals(12, e.glThread.frameDelay);

        // an image of the purchased and downloaded pack, through notifyWallpapers
        set(Strings.key_tex_bg, "pack://mountains/peak.jpg").commit();
        HbWallpaperService.notifyWallpapers(-1, false);
        // The setting names the pack by its id; the load must show the pack file's path followed
        // by ?peak.jpg.
        awaitTexture(e, "pack://" + pack.getPath() + "\\?peak.jpg");
        stop(e);
        assertFalse(HbWallpaperService.isActive());
    }

    /**
     * The Mountains pack with its picture peak.jpg and a text file, bought earlier in the image
     * selector (which has the store restore first) and downloaded; returns the pack file.
     */
    private File installPack() throws Exception {
        BillingManager.isInAppSupported();
        // Waits for the store restore before paying, then for the purchase to be recorded.
        host.runUntil(BillingManager::isRestored);
        AppHost.pay("mountains");
        host.runUntil(() -> BillingManager.isPurchased("mountains"));
        File pack = PackUtils.packFile(PackRegistry.findPack("mountains"));
        pack.getParentFile().mkdirs();
        // Both entries are empty. The text entry gives the pack something that is not a picture,
        // and the slideshow test checks that only peak.jpg is loaded from it.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack));
        zip.putNextEntry(new ZipEntry("peak.jpg"));
        zip.putNextEntry(new ZipEntry("notes.txt"));
        zip.close();
        return pack;
    }

    /** A double tap on the engine (the next-image gesture). */
    private static void doubleTap(HbWallpaperEngine e) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // Two taps 100 ms apart: i / 2 * 100 gives down times t, t, t+100, t+100, and i * 50
            // gives event times t, t+50, t+100, t+150.
            e.onTouchEvent(MotionEvent.obtain(t + i / 2 * 100, t + i * 50, actions[i], 100, 100, 0));
        }
        idleMainLooper();
    }

    @Test
    public void slideshowRotatesSkipsOncePerTwoSecondsAndSetsErrorModeWhenEmptied() throws Exception {
        File dir = new File(app.getFilesDir(), "show");
        dir.mkdirs();
        // Three images and a text file; the image pattern below accepts only the three image
        // extensions.
        for (String name : new String[] {"a.jpg", "b.png", "c.jpeg", "notes.txt"}) {
            new FileOutputStream(new File(dir, name)).close();
        }
        prefs.putString(app.getString(Strings.key_tex_bg), "slideshow://" + dir.getPath())
                .putInt(app.getString(Strings.key_slideshow_interval), 30);
        HbWallpaperEngine e = startEngine();
        int h = e.renderer.nativeHandle;
        String image = "load kind=0 uri=(" + dir.getPath() + "/\\w+\\.(?:jpg|png|jpeg)) slot=[1-9]";
        // The counts are distinct consecutive paths, so 2 means the interval brought a different
        // image.
        shown(e, image, 1);
        intervalsPassUntil(() -> logged(h, image).size() >= 2);
        shown(e, image, 2);

        // The first double tap changes the image and shows one toast. An immediate second tap is
        // ignored because less than 2 s has passed, and after the clock moves 2.1 s a tap works
        // again.
        doubleTap(e);
        assertEquals(1, ShadowToast.shownToastCount());
        shown(e, image, 3);
        doubleTap(e);
        assertEquals(1, ShadowToast.shownToastCount());
        ShadowSystemClock.advanceBy(Duration.ofMillis(2100));
        doubleTap(e);
        assertEquals(2, ShadowToast.shownToastCount());
        shown(e, image, 4);

        // files deleted while shown are skipped, the next one in turn too
        String kept = SlideshowManager.getInstance().getCurrentPath();
        for (File f : dir.listFiles()) {
            if (!f.getPath().equals(kept)) {
                f.delete();
            }
        }
        int[] picks = {0};
        EventListener picked = (name, args) -> picks[0]++;
        // Counts bg_changed events, so the test can wait until a pick has been made after the
        // deletions.
        EventBus.register(picked, "bg_changed");
        intervalsPassUntil(() -> picks[0] > 0);
        EventBus.unregister(picked);
        // The missing files were skipped, and the kept file was chosen again.
        assertEquals(kept, SlideshowManager.getInstance().getCurrentPath());
        new File(kept).delete();
        // With its last file gone, the slideshow has nothing to show, and the test waits for error
        // mode.
        intervalsPassUntil(SlideshowManager.getInstance()::isErrorMode);
        stop(e);
    }

    @Test
    public void slideshowOfAFolderAndAnInstalledPackShowsPicturesOfBoth() throws Exception {
        File pack = installPack();
        File dir = new File(app.getFilesDir(), "show");
        dir.mkdirs();
        new FileOutputStream(new File(dir, "a.jpg")).close();
        // Two sources, a folder and a pack id, joined by the separator string used here.
        prefs.putString(app.getString(Strings.key_tex_bg), "slideshow://" + dir.getPath() + "\u2016:\u2016pack://mountains")
                .putInt(app.getString(Strings.key_slideshow_interval), 30);
        HbWallpaperEngine e = startEngine();
        String image = "load kind=0 uri=(\\S+) slot=[1-9]";
        shown(e, image, 1);
        // Consecutive equal paths collapse into one entry, so three entries are enough to have
        // seen both sources.
        intervalsPassUntil(() -> logged(e.renderer.nativeHandle, image).size() >= 3);
        assertEquals(new HashSet<String>(Arrays.asList(dir.getPath() + "/a.jpg", "pack://" + pack.getPath() + "?peak.jpg")),
                new HashSet<String>(logged(e.renderer.nativeHandle, image)));
        stop(e);
    }

    /** Waits until count images were loaded and the renderer has settled. */
    private static void shown(HbWallpaperEngine e, String image, int count) throws Exception {
        await(e.renderer.nativeHandle, image, count);
        settle(e);
    }

    /** Lets 31 s intervals pass (again while the slideshow was still rescheduling) until done holds. */
    private static void intervalsPassUntil(Callable<Boolean> done) throws Exception {
        // Each round moves the virtual clock 31 s, past the 30 s interval, then idles for up to 1
        // s of real time. If the slideshow rescheduled after the jump, the next round moves the
        // clock again.
        for (long end = System.currentTimeMillis() + 60000; !done.call(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
            for (long next = System.currentTimeMillis() + 1000; !done.call() && System.currentTimeMillis() < next; Thread.sleep(20)) {
                idleMainLooper();
            }
        }
    }

    @Test
    public void gyroscopeEventsReachTheRendererWhenSensorsAreOn() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        sensors.addSensor(gyroscope);
        prefs.putBoolean(app.getString(Strings.key_sensors), true);
        HbWallpaperEngine e = startEngine();
        int h = e.renderer.nativeHandle;
        // 1 rad/s about y for 10 ms; the first event starts the clock and the next 11 are dropped
        for (int i = 1; i <= 13; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope)
                    .setTimestamp(i * 10000000L).setValues(new float[] {0f, 1f, 0f}).build());
        }
        // Only the thirteenth event counts: 1 rad/s over the 10 ms since the twelfth gives 0.01
        // rad, logged negated on y. The pattern also accepts an x value printed as -0.0000.
        await(h, "orientation -?0.0000 -0.0100 0.0000 ");
        // Exactly one orientation line: splitting gives one more piece than there are occurrences.
        assertEquals(1, AppStartTest.nativeLog().split("renderer " + h + " orientation").length - 1);
        stop(e);
    }

    @Test
    public void daytimeFactorFollowsTheSunAtTheLocation() throws Exception {
        // daytime on, at the device's location
        prefs.putBoolean(app.getString(Strings.key_daytime), true).putString(app.getString(PrefKeys.LOCATION), "0;0;1;0;;");
        HbWallpaperEngine e = startEngine();
        int h = e.renderer.nativeHandle;
        // Hours since midnight UTC; for example 6.0 at 06:00 UTC.
        double utcHours = System.currentTimeMillis() % 86400000L / 3600000.0;
        LocationTracker tracker = SettingsManager.getInstance().getPrefStore();
        // At 06:00 UTC the longitude is -6 × 15 = -90°, where it is local midnight now.
        tracker.onLocationChanged(at(-utcHours * 15)); // midnight on the equator
        await(h, "config .*daytimeFactor=0.000");
        // At 06:00 UTC, (12 - 6) × 15 = +90°, where it is noon now.
        tracker.onLocationChanged(at((12 - utcHours) * 15)); // noon
        // (?s) lets .* cross lines, so the 1.000 line must come after a 0.000 line.
        await(h, "config .*daytimeFactor=0.000(?s).*renderer " + h + " config .*daytimeFactor=1.000");
        stop(e);
    }

    private static Location at(double longitude) {
        Location l = new Location("test");
        // Wraps the longitude into [-180, 180): 200 gives (740 % 360) - 180 = -160, and -90 stays
        // -90.
        l.setLongitude((longitude + 540) % 360 - 180);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void dreamRunsTheRendererCentredWhileDreaming() throws Exception {
        // The dream has no startEngine, so the staged settings are committed here.
        prefs.commit();
        LibDream dream = attachDream();
        WallpaperRenderer r = dream.renderer;
        int h = r.nativeHandle;
        // The background loads while the renderer is still paused, before dreaming starts.
        await(h, "load kind=0 uri=\\S+/backgrounds/default.png slot=[1-9]");
        assertTrue(r.isPaused());
        dream.onDreamingStarted();
        assertFalse(r.isPaused());
        await(h, "offsets x=0.500 y=0.500 ");
        dream.onDreamingStopped();
        assertTrue(r.isPaused());
        dream.onDetachedFromWindow();
        await(h, "release");
    }
}
