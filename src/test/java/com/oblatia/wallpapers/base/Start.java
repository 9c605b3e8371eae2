/*
 * Reads Robolectric's test_config.properties to place a screens folder next to the resource
 * package, then walks the app in the order a user would. The launcher activity is resolved from
 * the package manager, and each following screen is taken from the intent the previous one
 * started, so the chain follows real navigation. open builds each activity, lets queued work and
 * about half a second of frames run, prints the visible texts and saves a PNG. Its controllers
 * collect in opened and are torn down newest first. The wallpaper engine and the dream then run,
 * and rendered summarises each renderer from the native log.
 */
package com.oblatia.wallpapers.base;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.oblatia.wallpapers.fx.sphere.R;
import com.oblatia.wallpapers.fx.sphere.app.LibDream;
import com.oblatia.wallpapers.fx.sphere.full.AppHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import stubs.PackServer;
import stubs.WeatherServer;
import unnamed.Strings;

/**
 * The start (README: mvn -q test -Dtest=Start): does the host's part in Robolectric, which has
 * made MyApp from the manifest. It starts the stand-in servers and points the settings at them,
 * opens the launcher screen, the preview screen and the image selector as the user opens them,
 * runs MyWallpaper's engine on a surface and the dream, prints what each shows and writes a PNG of
 * each screen to &lt;build dir&gt;/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Holds every controller that open builds, so run can destroy them newest first.
     */
    private final List<ActivityController> opened = new ArrayList<ActivityController>();
    /**
     * Set in run before the first open, which writes its PNGs here.
     */
    private File screens;

    @Test
    public void run() throws Exception {
        Properties config = new Properties();
        try (InputStream in = Start.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        // The folder holding the file named by android_resource_apk becomes the parent of screens.
        screens = new File(new File(config.getProperty("android_resource_apk")).getParentFile(), "screens");
        screens.mkdirs();
        PackServer packs = PackServer.shared();
        WeatherServer weather = WeatherServer.shared();
        // Called before any screen opens.
        AppHost.useServers();
        System.out.println("== MyApp " + app.getClass().getName() + "; pack server " + packs.getBaseUrl()
                + ", weather server " + weather.getBaseUrl());
        // A plain instance rather than a rule; only its runUntil is used here.
        AppHost host = new AppHost();
        // the tips banner animates forever: frames come only as the clock is advanced
        ShadowChoreographer.setPaused(true);

        // setPackage limits the query to this app. The first match is taken as the launcher entry,
        // and setClassName makes the intent explicit so that open can load its class.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(app, launcher.activityInfo.name);
        Activity settings = open("launcher = settings screen", launch, host);

        settings.findViewById(R.id.full_screen).performClick();
        // Opens the intent that the full-screen button started as the next screen.
        open("preview screen", shadowOf(settings).getNextStartedActivity(), host);
        PreferenceActivity prefs = (PreferenceActivity) settings;
        prefs.findPreference(app.getString(Strings.key_tex_bg)).performClick(prefs.getPreferenceScreen());
        // Only the intent of the for-result start is used; no result is delivered back.
        open("image selector", shadowOf(settings).getNextStartedActivityForResult().intent, host);
        // Newest first, so the image selector and the preview go before the settings screen that
        // started them.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }

        HbWallpaperEngine engine = WallpaperEngineTest.attachEngine();
        int h = engine.renderer.nativeHandle;
        // Waits for a texture bound to a nonzero slot, then for five distinct frame counters,
        // before summarising.
        WallpaperEngineTest.await(h, "texture slot=[1-9]");
        WallpaperEngineTest.await(h, "frame (\\d+)", 5);
        System.out.println("== wallpaper MyWallpaper: engine on a 720x1280 surface");
        rendered(h);
        WallpaperEngineTest.stop(engine);

        LibDream dream = WallpaperEngineTest.attachDream();
        dream.onDreamingStarted();
        h = dream.renderer.nativeHandle;
        // The centred offsets show that the renderer reacted to onDreamingStarted.
        WallpaperEngineTest.await(h, "offsets x=0.500 y=0.500 ");
        String content = "";
        // Follows the first child at each level down from the content frame and builds a path of
        // class names. It stops at a view that has no children or is not a group.
        for (View v = dream.findViewById(android.R.id.content); v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0; ) {
            v = ((ViewGroup) v).getChildAt(0);
            content += " > " + v.getClass().getSimpleName();
        }
        System.out.println("== dream LibDream, dreaming: window content" + content);
        rendered(h);
        // Stops dreaming, then detaches; the release line in the log marks the renderer as freed.
        dream.onDreamingStopped();
        dream.onDetachedFromWindow();
        WallpaperEngineTest.await(h, "release");
        System.out.println("== done");
    }

    /** Starts the intent's activity, prints what it shows and writes its PNG. */
    private Activity open(String what, Intent intent, AppHost host) throws Exception {
        // The intent must name a component: for an implicit intent getComponent returns null and
        // this line throws.
        Class type = Class.forName(intent.getComponent().getClassName());
        ActivityController controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        Activity activity = (Activity) controller.get();
        host.runUntil(() -> true);
        // Thirty 16 ms steps, 480 ms of virtual time, give the animations of the paused
        // choreographer frames before the view is drawn.
        for (int i = 0; i < 30; i++) {
            shadowMainLooper().idleFor(Duration.ofMillis(16));
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + what + " " + type.getSimpleName() + ": \"" + activity.getTitle() + "\" "
                + root.getWidth() + "x" + root.getHeight());
        print(root);
        // The decor view needs a nonzero size after setup, because createBitmap throws on a zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(screens, type.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   -> " + png);
        return activity;
    }

    /** Prints the visible texts under v: a list's rows one a line, other texts and buttons singly. */
    private static void print(View v) {
        // isShown also checks every ancestor, so a hidden subtree is skipped as a whole.
        if (!v.isShown()) {
            return;
        }
        // Only laid-out children are printed, so getCount can be larger than the number of rows
        // listed.
        if (v instanceof AdapterView) {
            AdapterView list = (AdapterView) v;
            System.out.println("   list of " + list.getCount() + ":");
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> texts = new ArrayList<String>();
                texts(list.getChildAt(i), texts);
                System.out.println("     - " + String.join(" | ", texts));
            }
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String text = ((TextView) v).getText().toString();
            // A Button is a TextView, so it takes this branch and is bracketed to set it apart
            // from labels.
            System.out.println("   " + (v instanceof Button ? "[" + text + "]" : text));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        } else if (v instanceof android.view.SurfaceView) {
            // A SurfaceView draws nothing into the bitmap, so only its size is printed.
            System.out.println("   " + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight());
        }
    }

    /**
     * Collects non-empty texts depth first. Unlike print, it checks only each view's own
     * visibility, because print already checked that the list is shown.
     */
    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Prints what renderer h was given and drew, from the native stand-in's log. */
    private void rendered(int h) throws Exception {
        // The spaces around the handle stop renderer 1 from matching renderer 10. The cache path
        // is masked so the output does not depend on it.
        String prefix = " renderer " + h + " ", cache = app.getCacheDir().getPath();
        Set<String> lines = new LinkedHashSet<String>();
        // Stays as the summary when no frame line is found.
        String frames = "no frames (a GLSurfaceView draws nothing under Robolectric)";
        for (String line : AppStartTest.nativeLog().split("\n")) {
            int at = line.indexOf(prefix);
            String what = at < 0 ? "" : line.substring(at + prefix.length()).replace(cache, "<cache>");
            if (what.startsWith("frame ")) {
                // Each frame line overwrites this, so the last counter logged is the one reported.
                frames = what.substring(6) + " frames drawn";
            } else if (!what.isEmpty() && lines.add(what)) {
                System.out.println("   " + what);
            }
        }
        System.out.println("   " + frames);
    }
}
