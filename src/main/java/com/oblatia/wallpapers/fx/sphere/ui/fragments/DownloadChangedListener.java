package com.oblatia.wallpapers.fx.sphere.ui.fragments;

import com.oblatia.wallpapers.fx.sphere.app.DownloadTask;

import tiny.lib.misc.utils.EventListener;

/**
 * Routes "download.changed" events by file. A thumbnailFile event refreshes the grid and rows, and a
 * downloadFile event updates the download panels. Other files are ignored.
 */
final class DownloadChangedListener implements EventListener {

    final PackDetailFragment host;

    DownloadChangedListener(PackDetailFragment host) {
        this.host = host;
    }

    @Override
    public final void onEvent(String event, Object... args) {
        // The task must be the first event argument.
        DownloadTask task = (DownloadTask) args[0];

        if (task.file.equals(host.thumbnailFile)) {
            host.refreshVisibility();
        } else if (task.file.equals(host.downloadFile)) {
            host.onDownloadChanged(task);
        }
    }
}
