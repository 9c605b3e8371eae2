package com.oblatia.wallpapers.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Context;
import android.view.SurfaceView;

import com.oblatia.wallpapers.fx.sphere.app.SphereRenderer;
import com.oblatia.wallpapers.utils.WallpaperUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tiny.lib.misc.utils.Events;

import unnamed.GlRenderHost;
import unnamed.RendererConfigChooser;
import unnamed.RendererContextFactory;
import unnamed.WallpaperWindowSurfaceFactory;

/** The renderer on a GL thread over the EGL stand-in, and its load, slot, offset and pause rules. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperRendererTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** The host a GlRenderThread gives the renderer. */
    static final class ThreadHost implements GlRenderHost {
        GlRenderThread thread;
        public boolean isPreview() { return false; }
        public int computeWidth(float scale, com.oblatia.wallpapers.utils.Orientation o) { return 0; }
        public int computeHeight() { return 0; }
        public void suspendContinuousRendering(int reason) {}
        public void requestRender() { thread.requestRender(); }
        public void setRenderMode(int renderMode) {}
        public void queueEvent(Runnable task) { thread.queueEvent(task); }
        public void performHapticFeedback(int feedbackConstant) {}
    }

    private List<String> log(int handle) throws Exception {
        List<String> lines = new ArrayList<String>();
        File file = new File(app.getCacheDir(), "native.log");
        for (String line : file.isFile() ? Files.readAllLines(file.toPath()) : new ArrayList<String>()) {
            if (line.contains(" renderer " + handle + " ")) {
                lines.add(line.substring(line.indexOf(" renderer ") + 1));
            }
        }
        return lines;
    }

    private boolean logged(int handle, String text) throws Exception {
        for (String line : log(handle)) {
            if (line.contains(text)) return true;
        }
        return false;
    }

    private int frames(int handle) throws Exception {
        int n = 0;
        for (String line : log(handle)) {
            if (line.contains(" frame ")) n = Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1));
        }
        return n;
    }

    private void waitFor(int handle, String text) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!logged(handle, text)) {
            assertTrue("no '" + text + "' in " + log(handle), System.currentTimeMillis() < end);
            shadowMainLooper().idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void glThreadDrawsTheDefaultBackgroundAndFollowsOffsetsAndPause() throws Exception {
        WallpaperRenderer renderer = new SphereRenderer(false, false);
        int h = renderer.nativeHandle;
        ThreadHost host = new ThreadHost();
        host.thread = new GlRenderThread(null, renderer, new RendererConfigChooser(), new RendererContextFactory(),
                new WallpaperWindowSurfaceFactory());
        host.thread.frameDelay = 10;
        renderer.setHost(host);
        renderer.init();
        host.thread.start();
        host.thread.setSurface(new SurfaceView(app).getHolder());
        host.thread.setSize(720, 1280);
        host.thread.onResume();
        renderer.resume(PauseReason.Full);

        waitFor(h, "size 720x1280");
        waitFor(h, "backgrounds/default.png slot=1");
        waitFor(h, "texture slot=1");
        waitFor(h, "config texBg=assets://backgrounds/default.png");
        waitFor(h, "frame");
        assertEquals(24, WallpaperUtils.getEglInfo().colorSize);

        renderer.onOffsetsChanged(0.5f, 0.5f, 0.25f, 0f, 0, 0);
        waitFor(h, "offsets x=0.500 y=0.500 xstep=0.250 ystep=0.000 pages=5 page=2");
        renderer.onOffsetsChanged(0.3f, 0.5f, 0f, 0f, 0, 0);
        waitFor(h, "offsets x=0.300 y=0.500 xstep=0.000 ystep=0.000 pages=1 page=0");

        renderer.pause(PauseReason.Full);
        host.thread.onPause();
        assertTrue(renderer.isPaused());
        Thread.sleep(300);
        int paused = frames(h);
        Thread.sleep(300);
        assertEquals(paused, frames(h));
        renderer.resume(PauseReason.Full);
        host.thread.onResume();
        long end = System.currentTimeMillis() + 5000;
        while (frames(h) == paused) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
        }

        host.thread.requestExitAndWait();
        renderer.release();
        waitFor(h, "release");
    }

    @Test
    public void textureLoadsGiveSlotsOnlyForImagesThatAreThere() throws Exception {
        WallpaperRenderer renderer = new SphereRenderer(false, true);
        File picked = new File(app.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), new byte[] {1, 2, 3});
        File pack = new File(app.getCacheDir(), "pack.hbp");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack));
        zip.putNextEntry(new ZipEntry("images/one.jpg"));
        zip.write(new byte[] {4, 5});
        zip.close();

        assertEquals(1, renderer.loadTexture(0, picked.getPath()));
        assertEquals(2, renderer.loadTexture(0, "file://" + picked.getPath()));
        assertEquals(3, renderer.loadTexture(0, "pack://" + pack.getPath() + "?images/one.jpg"));
        assertEquals(4, renderer.loadTexture(0, "assets://backgrounds/default.png"));
        assertEquals(0, renderer.loadTexture(0, "pack://" + pack.getPath() + "?images/two.jpg"));
        assertEquals(0, renderer.loadTexture(0, new File(app.getCacheDir(), "gone.jpg").getPath()));
        assertEquals(0, renderer.loadTexture(0, "assets://backgrounds/gone.png"));
        assertTrue(logged(renderer.nativeHandle, "uri=" + picked.getPath() + " slot=1"));
        renderer.release();
    }

    @Test
    public void pauseReasonsAddUpAndThePauseEventPauses() throws Exception {
        WallpaperRenderer renderer = new SphereRenderer(false, true);
        renderer.resume(PauseReason.Full);
        assertFalse(renderer.isPaused());
        Events.send("pause.lwp.renderer", true, PauseReason.Dialog);
        shadowMainLooper().idle();
        renderer.pause(PauseReason.Full);
        renderer.resume(PauseReason.Full);
        assertTrue(renderer.isPaused());
        Events.send("pause.lwp.renderer", false, PauseReason.Dialog);
        shadowMainLooper().idle();
        assertFalse(renderer.isPaused());
        renderer.release();
    }
}
