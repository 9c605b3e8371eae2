package com.oblatia.wallpapers.base;

import android.content.Intent;

import tiny.lib.misc.AppContext;

/**
 * The wallpaper service: counts the live (non-preview) engines, knows whether an instance is
 * running, and tells every renderer to reload through the config-changed broadcast.
 */
public abstract class HbWallpaperService extends GLWallpaperServiceBase {

    /**
     * Non-preview engines alive; kept by HbWallpaperEngine.
     */
    static int activeEngines;
    private static boolean running;

    /**
     * True while a non-preview engine exists, that is while this is the active wallpaper.
     */
    public static boolean isActive() {
        return activeEngines > 0;
    }

    /**
     * True while a service instance is alive.
     */
    public static boolean isRunning() {
        return running;
    }

    /**
     * Every renderer except the one with instanceId (-1 = none) reloads its config, and its
     * textures when asked.
     */
    public static void notifyWallpapers(int instanceId, boolean reloadTextures) {
        Intent intent = new Intent(App.getUtilsService().getConfigChangedAction());
        intent.putExtra("instance_id", instanceId);
        intent.putExtra("reload_textures", reloadTextures);
        AppContext.getContext().sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }
}
