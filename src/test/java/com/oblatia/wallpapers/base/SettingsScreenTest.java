/*
 * Drives the settings activity and the full-screen preview activity through Robolectric
 * controllers. It checks their effects in the stored preferences, in the preview renderer's config
 * and in the native log of a running wallpaper engine. The first test picks a slideshow background
 * through the image selector's result and follows it to all three places. The second covers the
 * tips banner, the full-screen button, and the rate dialog that a back press shows after a change.
 * The third covers the apply button and the preview closing once an engine is attached. Before
 * each test, defaults clears the preferences and pauses the choreographer.
 */
package com.oblatia.wallpapers.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.widget.TextView;

import com.oblatia.wallpapers.fx.sphere.R;
import com.oblatia.wallpapers.fx.sphere.app.SphereConfig;
import com.oblatia.wallpapers.fx.sphere.full.AppHost;
import com.oblatia.wallpapers.fx.sphere.full.MySettings;
import com.oblatia.wallpapers.fx.sphere.full.MyWallpaper;
import com.oblatia.wallpapers.fx.sphere.themes.RendererConfig;
import com.oblatia.wallpapers.fx.sphere.ui.ImageSelectorActivity;
import com.oblatia.wallpapers.fx.sphere.ui.WallpaperActivity;
import com.oblatia.wallpapers.utils.WallpaperUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import unnamed.PrefKeys;
import unnamed.Strings;

/** The settings screen and the preview screen, opened as Android opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /**
     * As a JUnit rule, AppHost's before and after steps wrap each test. Its runUntil is how the
     * tests wait for asynchronous results.
     */
    @Rule
    public final AppHost host = new AppHost();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Taken once per test instance. defaults clears it, so each test starts from the default
     * values plus speed 50.
     */
    private final SharedPreferences prefs = SphereConfig.getInstance().getSharedPreferences();

    @Before
    public void defaults() throws Exception {
        // While the choreographer is paused, animation frames arrive only when the clock moves, so
        // an endless animation cannot keep the looper busy.
        ShadowChoreographer.setPaused(true); // as AppHost.openSettings, for the preview screen too
        // speed 50: the wallpaper draws a frame every 8 ms, not in a busy loop
        prefs.edit().clear().putInt(app.getString(PrefKeys.SPEED), 50).commit();
    }

    private String key(int res) {
        return app.getString(res);
    }

    @Test
    public void aChangeIsStoredShownInThePreviewAndReachesTheWallpaper() throws Exception {
        // The engine is attached first, so the change made below can be followed to a wallpaper
        // that is already running. Its native handle identifies its lines in the log.
        HbWallpaperEngine engine = WallpaperEngineTest.attachEngine();
        int wallpaper = engine.renderer.nativeHandle;
        ActivityController<MySettings> screen = AppHost.openSettings();
        MySettings settings = screen.get();

        Preference sensors = settings.findPreference(key(Strings.key_sensors));
        // No sensor is registered in this test, so the sensors row is disabled and its summary
        // says why.
        assertFalse(sensors.isEnabled());
        assertEquals(key(Strings.sensorsUnavailable), sensors.getSummary());
        PreferenceGroup background = (PreferenceGroup) settings.findPreference(key(R.string.cfg_cat_bg));
        // With the default background the category holds one row. After the slideshow pick it must
        // hold three.
        assertEquals(1, background.getPreferenceCount());

        // the background row opens the image selector, whose pick comes back as a slideshow
        settings.findPreference(key(Strings.key_tex_bg)).performClick(settings.getPreferenceScreen());
        // The click must start the selector for a result. That same intent is handed back to
        // receiveResult, so the result is matched to the request.
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(ImageSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        File dir = new File(app.getFilesDir(), "settings-show");
        dir.mkdirs();
        // One empty jpg file gives the folder an image for the slideshow.
        new FileOutputStream(new File(dir, "a.jpg")).close();
        String slideshow = "slideshow://" + dir.getPath();
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(slideshow)));
        // The preference is written asynchronously after the result arrives, so the test waits for
        // it.
        host.runUntil(() -> slideshow.equals(prefs.getString(key(Strings.key_tex_bg), null)));

        // This is the settings screen's own preview renderer. It is separate from the engine's
        // renderer, which is checked through the log.
        WallpaperRenderer preview = ((WallpaperSettingActivity) settings).renderer;
        host.runUntil(() -> slideshow.equals(((RendererConfig) preview.rendererConfig).texBg));
        assertEquals(3, background.getPreferenceCount());
        // Pattern.quote makes the dots and slashes of the path match literally in the log pattern.
        String config = "config texBg=" + Pattern.quote(slideshow) + " slideshow=1";
        host.runUntil(() -> WallpaperEngineTest.logged(wallpaper, config).size() > 0);
        // The screen is torn down through the lifecycle before the engine is stopped.
        screen.pause().stop().destroy();
        WallpaperEngineTest.stop(engine);
    }

    @Test
    public void tipsCycleAndLeavingAfterAChangeOffersTheRateDialog() throws Exception {
        ActivityController<MySettings> screen = AppHost.openSettings();
        MySettings settings = screen.get();
        WallpaperRenderer preview = ((WallpaperSettingActivity) settings).renderer;
        String[] tips = app.getResources().getStringArray(R.array.tips);
        TextView tip = (TextView) settings.findViewById(R.id.tip_text);
        assertEquals(tips[0], tip.getText().toString());
        // The banner starts at the first tip and moves to the second on its own; runUntil lets
        // time pass until it does.
        host.runUntil(() -> tips[1].equals(tip.getText().toString()));

        settings.findViewById(R.id.full_screen).performClick();
        assertEquals(WallpaperActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // Clicking a preference counts as a change. That change makes the next back press show the
        // rate dialog instead of leaving.
        settings.findPreference(key(Strings.key_cinematic)).performClick(settings.getPreferenceScreen());
        settings.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        // The preview renderer stays paused while the dialog shows.
        assertTrue(rate.isShowing() && preview.isPaused());
        rate.findViewById(R.id.more_apps_button).performClick();
        assertEquals("market://search?q=pub:Example+Studio", shadowOf(settings).getNextStartedActivity().getDataString());
        rate.findViewById(R.id.apply_button).performClick();
        host.runUntil(() -> !preview.isPaused());
        // Apply closes the dialog, resumes the preview and opens the live wallpaper chooser.
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(settings).getNextStartedActivity().getAction());
        assertFalse(rate.isShowing() || preview.isPaused());
        WallpaperUtils.openWallpaperChooser(null); // no activity: from the application, in a new task
        // Without an activity, the start goes through the application, and the new-task flag must
        // be the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getFlags());
        // offered once: the next back leaves
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        screen.pause().stop().destroy();
    }

    @Test
    public void previewAsksToSetMyWallpaperAndClosesOnceItIsActive() throws Exception {
        // Registers an activity for ACTION_CHANGE_LIVE_WALLPAPER, so that intent resolves under
        // Robolectric.
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "LiveWallpaperChange";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER), chooser);
        ActivityController<WallpaperActivity> screen = Robolectric.buildActivity(WallpaperActivity.class).setup();
        WallpaperActivity preview = screen.get();

        preview.findViewById(R.id.apply_wp).performClick();
        Intent change = shadowOf(preview).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, change.getAction());
        // The extra must name this app's wallpaper service as the component to set.
        assertEquals(new ComponentName(app, MyWallpaper.class),
                change.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // Attaching an engine makes the wallpaper active. Once the looper has run, the preview
        // must have finished itself.
        HbWallpaperEngine engine = WallpaperEngineTest.attachEngine();
        idleMainLooper();
        assertTrue(preview.isFinishing());
        screen.pause().stop().destroy();
        WallpaperEngineTest.stop(engine);
    }
}
