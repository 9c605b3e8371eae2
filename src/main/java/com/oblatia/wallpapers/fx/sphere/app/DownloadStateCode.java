package com.oblatia.wallpapers.fx.sphere.app;

/**
 * States of a DownloadTask. The values are non-zero, so a status never equals the 0 that
 * PackDetailFragment starts its last-seen state with.
 */
public final class DownloadStateCode {

    public static final int QUEUED = 1;
    public static final int RUNNING = 2;
    public static final int DONE = 3;
    public static final int FAILED = 4;
    public static final int CANCELLED = 5;

    private DownloadStateCode() {}
}
