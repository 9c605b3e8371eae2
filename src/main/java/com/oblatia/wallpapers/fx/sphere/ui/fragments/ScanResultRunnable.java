/*
 * Carries a folder scan's list entries and checked positions to the UI thread, where run hands
 * both to the scanning task's fragment through showSlides.
 */
package com.oblatia.wallpapers.fx.sphere.ui.fragments;

import java.util.ArrayList;

final class ScanResultRunnable implements Runnable {

    final FolderScanTask task;
    final ArrayList entries;
    final ArrayList checkedPositions;

    ScanResultRunnable(FolderScanTask task, ArrayList entries, ArrayList checkedPositions) {
        this.task = task;
        this.entries = entries;
        this.checkedPositions = checkedPositions;
    }

    @Override
    public final void run() {
        task.fragment.showSlides(entries, checkedPositions);
    }
}
