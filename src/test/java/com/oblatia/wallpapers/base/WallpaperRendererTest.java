/*
 * Checks that the renderer stays paused while any pause reason is held. A Dialog reason, raised
 * through the "pause.lwp.renderer" event, outlasts a Full pause and resume, and only lifting the
 * Dialog reason lets the renderer run again.
 */
package com.oblatia.wallpapers.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import com.oblatia.wallpapers.fx.sphere.app.SphereRenderer;
import com.oblatia.wallpapers.fx.sphere.full.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tiny.lib.misc.utils.Events;

/** The renderer's pause rule: pause reasons add up, and the dialogs' pause event pauses it. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperRendererTest {

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void pauseReasonsAddUpAndThePauseEventPauses() throws Exception {
        WallpaperRenderer renderer = new SphereRenderer(false, true);
        // Resuming Full first gives a known unpaused start, so the later paused state can only
        // come from the Dialog reason.
        renderer.resume(PauseReason.Full);
        assertFalse(renderer.isPaused());
        Events.send("pause.lwp.renderer", true, PauseReason.Dialog);
        // Idling the main looper lets the event's delivery run before the renderer is touched
        // again.
        shadowMainLooper().idle();
        renderer.pause(PauseReason.Full);
        renderer.resume(PauseReason.Full);
        // Full has been resumed, but the Dialog reason is still held, so the renderer must stay
        // paused.
        assertTrue(renderer.isPaused());
        Events.send("pause.lwp.renderer", false, PauseReason.Dialog);
        shadowMainLooper().idle();
        assertFalse(renderer.isPaused());
        renderer.release();
    }
}
