/*
 * Draws the sphere wallpaper's background and ties it to shared services: init subscribes
 * listeners on the event bus and joins the shared SlideshowManager, and release undoes each step.
 * The base renderer drives prepareConfig, updateConfig and prepareBackground; loadBackground picks
 * the slideshow or configured path and loads a texture only when the file signature changed. Pause
 * and resume keep the slideshow, daytime registration and deferred background changes in step.
 */
package com.oblatia.wallpapers.fx.sphere.app;

import android.hardware.Sensor;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.pelmetix.lib.utils.Toasts;
import com.oblatia.wallpapers.base.PauseReason;
import com.oblatia.wallpapers.base.RendererConfigBase;
import com.oblatia.wallpapers.base.SensorController;
import com.oblatia.wallpapers.base.SettingsManager;
import com.oblatia.wallpapers.base.WallpaperRenderer;
import com.oblatia.wallpapers.fx.sphere.themes.PackUtils;
import com.oblatia.wallpapers.fx.sphere.themes.RendererConfig;
import com.oblatia.wallpapers.utils.SetTransform;
import com.oblatia.wallpapers.utils.SlideshowManager;

import tiny.lib.misc.Globals;
import tiny.lib.misc.utils.EventBus;
import tiny.lib.misc.utils.EventCallback;

import unnamed.StringRes;

public final class SphereRenderer extends WallpaperRenderer {

    private SlideshowManager slideshow = SlideshowManager.getInstance();
    /**
     * elapsedRealtime of the last next-image gesture, used to throttle skips in onOffsetChanged.
     */
    private long lastSlideshowSkipTime;
    /**
     * Signature of the file behind the current texture; a match lets loadBackground skip
     * reloading.
     */
    private com.pelmetix.lib.utils.FileSignature currentBackground;
    /**
     * Set by BgChangedListener while paused and replayed from onResume.
     */
    boolean bgChangedPending = false;

    /**
     * Created once so the very instances subscribed in init are the ones unsubscribed in release.
     */
    private EventCallback bgChangedListener = new BgChangedListener(this);
    private EventCallback mediaMountedListener = new MediaMountedListener(this);
    private SetTransform packPathResolver = new PackPathResolver(this);
    private Runnable daytimeUpdater = new DaytimeUpdater(this);

    @Override
    public void setConfig(boolean force, RendererConfigBase cfg) {
        RendererConfig config = (RendererConfig) cfg;
        super.setConfig(force, config);
        // With a null cfg, sensors follow the renderer's current config instead.
        if (config == null) {
            config = (RendererConfig) rendererConfig;
        }
        if (config != null) {
            setSensorsEnabled(config.sensors);
        }
    }

    @Override
    protected boolean prepareBackground(RendererConfigBase cfg) {
        // False means the renderer was busy or the texture failed to load.
        return loadBackground((RendererConfig) cfg);
    }

    @Override
    protected void updateConfig(RendererConfigBase cfg) {
        RendererConfig config = (RendererConfig) cfg;
        // Keeps texSlideshow in step with the slideshow's current image.
        if (config.slideshow) {
            config.texSlideshow = slideshow.getCurrentPath();
        }
    }

    @Override
    protected RendererConfigBase prepareConfig(RendererConfigBase cfg) {
        RendererConfig config = (RendererConfig) cfg;
        if (config.slideshow) {
            String bg = config.texBg;
            if (bg != null && bg.startsWith("slideshow://")) {
                bg = bg.substring(12);
            }
            slideshow.setBackground(bg, config.slideshowInterval * 1000L);
            config.texSlideshow = slideshow.getCurrentPath();
        } else {
            slideshow.resetTimer();
        }
        config.updateDaytimeFactor();
        if(config.daytime) {
            // Removing first avoids queueing a second minute timer each time the config is
            // prepared.
            handler.removeCallbacks(daytimeUpdater);
            handler.postDelayed(daytimeUpdater, DateUtils.MINUTE_IN_MILLIS);
        }
        return config;
    }

    public SphereRenderer(boolean horizontal, boolean wallpaperTest) {
        super(new RendererConfig(), horizontal, wallpaperTest);
        // Sensors start out following the default RendererConfig.
        setSensorsEnabled(((RendererConfig) rendererConfig).sensors);
    }

    @Override
    protected void init() {
        EventBus.subscribe(bgChangedListener, "bg_changed");
        EventBus.subscribe(mediaMountedListener, "media_mounted");
        // The filter is set before requestUpdate, so the requested update sees pack paths already
        // resolved.
        slideshow.setFilter(packPathResolver);
        slideshow.requestUpdate();
        slideshow.addRenderer(this);
    }
    
    /**
     * Registers with SettingsManager only while the config has daytime on; a null config always
     * unregisters, as release uses.
     */
    private void updateDaytimeRegistration(RendererConfig config) {
        if(config != null && config.daytime) {
            SettingsManager.getInstance().addListener(this);
        } else {
            SettingsManager.getInstance().removeListener(this);
        }
    }

    @Override
    public void release() {
        slideshow.removeRenderer(this);
        updateDaytimeRegistration(null);
        EventBus.unsubscribe(bgChangedListener, "bg_changed");
        EventBus.unsubscribe(mediaMountedListener, "media_mounted");
        super.release();
    }

    @Override
    public void onResume(PauseReason reason) {
        super.onResume(reason);
        // Only a Full pause or resume changes daytime registration; a Scroll one skips the
        // slideshow refresh and the pending replay.
        boolean isScroll = reason == PauseReason.Scroll;
        if(reason == PauseReason.Full) {
            updateDaytimeRegistration((RendererConfig) rendererConfig);
        }
        if (!isScroll) {
            slideshow.refresh();
        }
        if (!isScroll && bgChangedPending) {
            // deliver the background change that arrived while paused
            bgChangedListener.onEvent("bg_changed");
        }
    }

    @Override
    public void onPause(PauseReason reason) {
        super.onPause(reason);
        boolean isScroll = reason == PauseReason.Scroll;
        if(reason == PauseReason.Full) {
            updateDaytimeRegistration((RendererConfig) rendererConfig);
        }
        if (!isScroll) {
            slideshow.refresh();
        }
    }

    @Override
    protected void onOffsetChanged(int xOffset, int yOffset) {
        // An offset of (0, 0) acts as the next-image gesture; with the last skip at 10000 ms, a
        // gesture at 11500 ms is ignored since 1500 is not over 2000.
        if (xOffset == 0 && yOffset == 0 && rendererConfig != null) {
            RendererConfig config = (RendererConfig) rendererConfig;
            // skip to the next slideshow image, at most once every two seconds
            if (config.slideshow
                    && config.nextImageGesture != 0
                    && SystemClock.elapsedRealtime() - lastSlideshowSkipTime > 2000l) {
                Toasts.show(StringRes.NEXT_IMAGE);
                lastSlideshowSkipTime = SystemClock.elapsedRealtime();
                slideshow.scheduleRetry();
            }
        }
    }

    @Override
    protected void invalidateBackground() {
        RendererConfig config = (RendererConfig) rendererConfig;
        // In slideshow mode the background is reloaded from the current slideshow image rather
        // than handed to the base class.
        if (rendererConfig != null && config.slideshow) {
            reloadBackground(rendererConfig);
        } else {
            super.invalidateBackground();
        }
    }

    @Override
    protected void releaseTextures() {
        // Dropping the signature makes the next loadBackground reload the texture even for the
        // same file.
        currentBackground = null;
    }

    private boolean loadBackground(RendererConfig config) {
        // While busy, nothing is loaded and false is returned.
        if(isBusy()) {
            return false;
        }
        
        String background = config.texBg;
        boolean res = true;
        boolean isSlideshow = config.slideshow;
        if (isSlideshow) {
            // Waits for the slideshow to finish loading before reading its current path.
            slideshow.awaitLoaded();
            background = slideshow.getCurrentPath();
            config.texSlideshow = background;
        }
        try {
            if (isSlideshow) {
                // The matching false is published in the finally block, so listeners see loading
                // end even if loading throws.
                EventBus.publish("bg_loading", true);
            } else {
                background = PackUtils.toLocalUri(background);
            }
            // A missing path, from the slideshow or an unresolved pack URI, falls back to the
            // default background string.
            if (background == null) {
                background = Globals.getString(StringRes.DEFAULT_BACKGROUND);
            }
            com.pelmetix.lib.utils.FileSignature signature = new com.pelmetix.lib.utils.FileSignature(background);
            if (!signature.matches(currentBackground)) {
                int texId = loadTexture(RendererModeMap.SCROLL_ORDINAL - 1, background);
                // A texture id of 0 counts as failure; the old signature is kept so a later call
                // retries.
                res = texId != 0;
                if (res) {
                    currentBackground = signature;
                    setBackgroundTexture(texId);
                }
            }
            // A render is requested even when the texture was unchanged or failed to load.
            requestRender();
        } finally {
            if (isSlideshow) {
                EventBus.publish("bg_loading", false);
            }
        }
        return res;
    }

    private void setSensorsEnabled(boolean sensorsEnabled) {
        // Prefers the gyroscope, falls back to the rotation vector, and enables neither if both
        // are absent.
        if (SensorController.isSensorAvailable(Sensor.TYPE_GYROSCOPE)) {
            enableSensor(Sensor.TYPE_GYROSCOPE, sensorsEnabled);
        } else if (SensorController.isSensorAvailable(Sensor.TYPE_ROTATION_VECTOR)) {
            enableSensor(Sensor.TYPE_ROTATION_VECTOR, sensorsEnabled);
        }
    }
}
