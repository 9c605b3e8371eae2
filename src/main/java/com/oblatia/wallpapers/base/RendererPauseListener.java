/*
 * Event-bus listener that turns "pause.lwp.renderer" events into pause or resume calls on the
 * renderer and ignores every event once the renderer is destroyed.
 */
package com.oblatia.wallpapers.base;

final class RendererPauseListener implements tiny.lib.misc.utils.EventListener {
    final WallpaperRenderer renderer;

    RendererPauseListener(WallpaperRenderer renderer) {this.renderer=renderer;}

    @Override
    public final void onEvent(String eventName, Object... args) {
        if (!renderer.destroyed) {
            if ("pause.lwp.renderer".equals(eventName)) {
                // Expects args[0] to be a Boolean and args[1] a PauseReason; other shapes throw.
                boolean pause = (Boolean) args[0];
                PauseReason reason = (PauseReason) args[1];
                if (pause) {
                    renderer.pauseFor(reason);
                } else {
                    renderer.resumeFor(reason);
                }
            }
        }
    }
}
