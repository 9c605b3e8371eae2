package com.oblatia.wallpapers.utils;

import android.os.SystemClock;

import com.oblatia.wallpapers.base.NativeUtils;
import com.oblatia.wallpapers.base.WallpaperRenderer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

import tiny.lib.misc.LibContext;
import tiny.lib.misc.utils.EventListener;
import tiny.lib.misc.utils.Events;
import tiny.lib.misc.utils.StringUtils;
import tiny.lib.misc.utils.WorkerHandler;
import tiny.lib.misc.utils.WorkerThread;

import unnamed.Log2;
import unnamed.PreviewPathStore;
import unnamed.SetUtils;

public final class SlideshowManager {
    final static String TAG = SlideshowManager.class.getSimpleName();
    final boolean debug;
    final WallpaperSourceLoader selector;
    final WorkerHandler handler;
    boolean paused;
    boolean updateRequested;
    /**
     * Number of loads in progress, kept by LoadingCountListener; while it is above 0, an unforced
     * update skips picking.
     */
    int loadingCount;
    /**
     * Time of the last image change in elapsedRealtime ms; 0 means none yet, so the next schedule
     * counts a full interval from then.
     */
    long lastUpdateTime;
    long loadStartTime;
    SetTransform filter;
    private boolean errorMode;
    /**
     * Source and interval requested by setBackground, applied by the next updateBackground.
     */
    private String pendingPath;
    private long pendingInterval;
    private String currentPath;
    /**
     * Change interval in ms; it stays 0 until a positive interval arrives, and while it is 0 the
     * interval skip in updateBackground is off.
     */
    private long intervalMs;
    /**
     * Number of retries in a row, which drives the backoff in scheduleRetry; it is reset by a
     * successful pick or a source change.
     */
    private int failCount;
    private transient boolean ready;
    private Runnable refreshRunnable;
    private Runnable updateRunnable;
    private Runnable retryRunnable;
    /**
     * Backed by a WeakHashMap, so renderers no longer referenced elsewhere drop out even without
     * removeRenderer.
     */
    final Set renderers;
    private EventListener mediaMountedListener;
    private EventListener loadingListener;
    /**
     * Guards ready and the wait in awaitLoaded.
     */
    private final Object lock;

    SlideshowManager(final byte ignored) {
        this();
    }

    public static SlideshowManager getInstance() {
        return SharedInstanceHolder.instance;
    }

    public final void setFilter(SetTransform setTransform) {
        filter = setTransform;
    }

    // Passes the paths through the filter, if one is set
    Set applyFilter(Set set) {
        return filter != null ? filter.transform(set) : set;
    }

    /**
     * A new source starts its interval and retry backoff afresh. owner is null while the selector
     * is being constructed.
     */
    static void prepareSourceChange(SlideshowManager owner) {
        if (owner != null) {
            owner.lastUpdateTime = 0;
            owner.failCount = 0;
        }
    }

    /**
     * A null owner is ignored, as in prepareSourceChange; otherwise error mode is set, and the
     * event is sent only if the mode changed.
     */
    static void updateSourceState(SlideshowManager owner, boolean errorMode) {
        if (owner != null) {
            owner.setErrorMode(errorMode);
        }
    }

    static Set filterPaths(SlideshowManager owner, Set paths) {
        // Unlike the two helpers above, this one needs a non-null owner.
        return owner.applyFilter(paths);
    }

    private SlideshowManager() {
        // Debug logging stays off unless the SlideShow.DEBUG property is true.
        debug = (Boolean) LibContext.getProperty("SlideShow.DEBUG", Boolean.valueOf(false));
        selector = new WallpaperSourceLoader(this, (byte) 0);
        mediaMountedListener = new MediaMountListener(this);
        loadingListener = new LoadingCountListener(this);
        refreshRunnable = new RenderersReadyTask(this);
        updateRunnable = new RefreshTask(this);
        retryRunnable = new ForcedRefreshTask(this);
        lock = new Object();
        if (debug)
            Log2.debug(TAG, ".ctor()");
        renderers = SetUtils.fromMap(new WeakHashMap());
        handler = WorkerThread.getHandler();
        // The load clock starts at construction, so a load-end event before any start still gives
        // a finite elapsed value.
        loadStartTime = SystemClock.elapsedRealtime();
        // Mount events are delivered on the worker handler, while load events use the plain
        // register call.
        Events.registerOnHandler(mediaMountedListener, handler, "media_mounted");
        Events.register(loadingListener, "bg_loading");
    }

    public static String resolveImagePath(String path) {
        String result = null;
        if (!StringUtils.isEmpty(path))
            if (path.startsWith("assets://"))
                result = SlideshowManager.listAssets(path)[0];
            else {
                // A cached preview for the path is used first; only without one is the folder
                // scanned.
                String preview = PreviewPathStore.getInstance().getPreview(path);
                if (StringUtils.isNotEmpty(preview)) {
                    result = preview;
                } else {
                    if (path.startsWith("file://"))
                        path = path.substring(7);
                    // Any file with one of these extensions is taken; if none is found, the result
                    // stays null and nothing is cached.
                    String fname = NativeUtils.getAnyFileInDir(path, ".jpg;.png;.jpeg");
                    if (!StringUtils.isEmpty(fname)) {
                        PreviewPathStore.getInstance().putPreview(path, fname);
                        result = fname;
                    }
                }
            }
        return result;
    }

    public static Set parsePaths(String path) {
        HashSet set;
        if (StringUtils.isEmpty(path)) {
            set = new HashSet();
        } else {
            // Splits on the separator that joinPaths writes. Empty pieces, such as those from two
            // separators in a row, are skipped, and duplicates collapse because the result is a
            // HashSet.
            String[] subPaths = path.split("\u2016:\u2016");
            if (subPaths != null && subPaths.length != 0) {
                set = new HashSet();
                for (String subPath : subPaths) {
                    if (!StringUtils.isEmpty(subPath)) {
                        set.add(subPath);
                    }
                }
            } else
                set = new HashSet();
        }
        return set;
    }

    public static String joinPaths(Set subPaths) {
        String result;
        if (subPaths.isEmpty()) {
            result = "";
        } else {
            StringBuilder sb = new StringBuilder();
            // Order follows the set's iteration order; parsePaths turns the result back into the
            // same set as long as no path contains the separator.
            for (String path : (Set<String>) subPaths) {
                if (sb.length() > 0) {
                    sb.append("\u2016:\u2016");
                }
                sb.append(path);
            }
            result = sb.toString();
        }
        return result;
    }

    static String[] listAssets(String path) {
        String[] result = null;
        String actualPath = com.pelmetix.lib.utils.PathUtils.stripScheme(path);
        try {
            String[] assets = LibContext.getContext().getAssets().list(actualPath);
            result = new String[assets.length];
            for (int i = 0; i < assets.length; i++)
                result[i] = "assets://" + actualPath + "/" + assets[i];
        } catch (IOException exception) {
        }
        return result;
    }

    public final void addRenderer(final WallpaperRenderer wallpaperRenderer) {
        // Posted rather than done here, so changes to the renderer set run in order on the handler
        // thread.
        handler.post(new RendererAddTask(this, wallpaperRenderer));
    }

    public final void removeRenderer(final WallpaperRenderer wallpaperRenderer) {
        handler.post(new RendererRemoveTask(this, wallpaperRenderer));
    }

    public final void requestUpdate() {
        updateRequested = true;
    }

    public final boolean isErrorMode() {
        return errorMode;
    }

    private void setErrorMode(final boolean enabled) {
        if (errorMode != enabled) {
            errorMode = enabled;
            // The event carries the new state and is sent only on a change.
            Events.send("bg_error_mode_changed", errorMode);
        }
    }

    public final void refresh() {
        handler.post(refreshRunnable);
    }

    final void scheduleNextUpdate(final boolean force) {
        // Removing first keeps at most one pending update queued.
        handler.removeCallbacks(updateRunnable);
        // With no source, or while paused, nothing is queued until a later call.
        if (selector.getSource() == null)
            return;
        if (paused) {
            if (debug)
                Log2.debug(TAG, "skip renewTaskUpdate cos paused");
            return;
        }
        // With no earlier change, the full interval is counted from now.
        if (lastUpdateTime == 0)
            lastUpdateTime = SystemClock.elapsedRealtime();

        long elapsed = SystemClock.elapsedRealtime() - lastUpdateTime;
        // For example, an interval of 60000 with 15000 elapsed gives 45000; with 70000 elapsed it
        // gives -10000, which is raised to 1000, or to 20000 when forced after a failed pick.
        long period = intervalMs - elapsed;
        if (force)
            period = Math.max(period, 20000);
        else
            period = Math.max(period, 1000);
        if (debug)
            Log2.debug(TAG, "next update %d:%02d", period / 60000, period / 1000 % 60);
        // The extra 100 ms makes the run land after the due time rather than on it.
        handler.postDelayed(updateRunnable, period + 100);
    }

    public final void resetTimer() {
        // Clears both the selector's source and the last change time, so the next scheduling
        // counts a full interval.
        selector.setSource(null);
        lastUpdateTime = 0;
    }

    public final void setBackground(final String background, final long interval) {
        // A new request cancels any pending retry and is applied through updateRunnable, posted at
        // once.
        handler.removeCallbacks(retryRunnable);
        pendingPath = background;
        pendingInterval = interval;
        handler.post(updateRunnable);
    }

    public final void scheduleRetry() {
        // The backoff grows by 250 ms per earlier failure, up to 10 s: the first retry runs at
        // once, the fifth after 1000 ms, and the 41st and later after 10000 ms.
        int delay = Math.min(10000, failCount * 250);
        ++failCount;
        handler.postDelayed(retryRunnable, delay);
    }

    public final void awaitLoaded() {
        synchronized (lock) {
            // Waits only while nothing has been picked yet and a source is pending; the single
            // notifyAll in updateBackground's finally block wakes it, and an interrupt also ends
            // the wait.
            if (!ready && currentPath == null && !StringUtils.isEmpty(pendingPath)) {
                try {
                    lock.wait();
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    final void updateBackground(final boolean forceTransition) {
        String requestedPath = pendingPath;
        // The selector gets the pending path on every call, even when that path is empty.
        selector.setSource(requestedPath);
        if (StringUtils.isEmpty(requestedPath)) {
            setErrorMode(false);
            return;

        }
        boolean intervalChanged = false;
        // A pending interval that is not positive keeps the current one.
        if (pendingInterval > 0) {
            intervalChanged = (intervalMs != pendingInterval);
            intervalMs = pendingInterval;
        }

        handler.removeCallbacks(retryRunnable);

        if (debug) {
            String timeSinceLast = "never";
            if (lastUpdateTime > 0) {
                // Turns the elapsedRealtime stamp into wall-clock time for the log by adding it to
                // the boot time, which is now minus uptime.
                long epochTime = System.currentTimeMillis() - SystemClock.elapsedRealtime() + lastUpdateTime;
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
                long timeSinceLastSec = (SystemClock.elapsedRealtime() - lastUpdateTime) / 1000;
                timeSinceLast = String.format("%s %d:%02d ago", dateFormat.format(new Date(epochTime)), timeSinceLastSec / 60, timeSinceLastSec % 60);
            }
            Log2.debug(TAG, "update(%s, %d:%02d, %s) paused=%s, last=%s, loadingCount=%s", requestedPath, intervalMs / 60000, intervalMs / 1000 % 60, forceTransition, paused, timeSinceLast, loadingCount);
        }
        // While paused with an image shown, no new pick is made.
        if (paused && currentPath != null) {
            if (lastUpdateTime > 0 && intervalChanged)
                scheduleNextUpdate(false);
            return;
        }

        // An unforced update skips picking while loads run or before the interval is up; for
        // example, a last change at 100000 with interval 60000, checked at 130000, leaves 30000
        // ms, so it returns.
        if (!forceTransition && !selector.isEmpty() && lastUpdateTime > 0 && intervalMs > 0) {
            if (loadingCount > 0) {
                Log2.debug(TAG, "skip update 1");
                return;
            }
            long nextUpdateTime = lastUpdateTime + intervalMs;
            long updateDelay = nextUpdateTime - SystemClock.elapsedRealtime();
            if (updateDelay > 0) {
                Log2.debug(TAG, "skip update 2");
                if (intervalChanged) {
                    scheduleNextUpdate(false);
                }
                return;
            }
        }

        // Skips entries whose files are gone, at most once around the whole source
        String selectedPath = (String) selector.next();
        // After the first pick, up to size + 1 more picks are tried before giving up; with 3
        // entries that is at most 5 picks in all.
        int offset = selector.size();
        int attempts = offset + 1;
        while (true) {
            // Each pick, the first too, is checked; asset and pack entries are not plain files.
            if (selectedPath != null && !selectedPath.contains("://") && !new File(selectedPath).isFile()) {
                // A missing file is handed to selector.remove and counts as a failed pick.
                selector.remove(selectedPath);
                selectedPath = null;
            }
            // The loop ends on the first usable pick or when the selector reports empty.
            if (selectedPath == null && !selector.isEmpty()) {
                attempts--;
                if (attempts >= 0) {
                    selectedPath = (String) selector.next();
                } else {
                    break;
                }
            } else {
                break;
            }
        }

        try {
            if (selectedPath != null) {
                // A good pick resets the retry backoff and starts the interval from now.
                failCount = 0;
                currentPath = selectedPath;
                lastUpdateTime = SystemClock.elapsedRealtime();
                scheduleNextUpdate(false);
                if (debug) {
                    Log2.debug(TAG, "bgChanged to %s", currentPath);
                }
                Events.send("bg_changed");
                setErrorMode(currentPath.startsWith("assets://"));
                return;
            }
            Log2.debug(TAG, "Can't find any new bg, leaving old one");
            // When nothing usable is found, the old path stays current, error mode goes on and the
            // next try is at least 20 s away.
            setErrorMode(true);
            scheduleNextUpdate(true);
        } finally {
            // Only returns inside this try reach here, so the early returns above leave ready as
            // it was; ready is set once, and later calls skip the lock.
            if (!ready) {
                synchronized (lock) {
                    ready = true;
                    lock.notifyAll();
                }
            }
        }
    }

    public final String getCurrentPath() {
        return currentPath;
    }
}
