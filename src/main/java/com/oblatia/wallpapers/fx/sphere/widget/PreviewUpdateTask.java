/*
 * Runnable that PreviewImageFrame posts with a delay; when it runs, the frame applies its
 * placeholder or image visibility again.
 */
package com.oblatia.wallpapers.fx.sphere.widget;

final class PreviewUpdateTask implements Runnable {
    final PreviewImageFrame frame;

    PreviewUpdateTask(final PreviewImageFrame previewImageFrame) {
        this.frame = previewImageFrame;
    }

    @Override
    public final void run() {
        frame.updateVisibility();
    }
}
