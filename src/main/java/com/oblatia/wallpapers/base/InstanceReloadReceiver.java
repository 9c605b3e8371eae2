/*
 * Broadcast receiver that makes a renderer reload when another instance announces a config change,
 * reloading textures too when the broadcast asks for it.
 */
package com.oblatia.wallpapers.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class InstanceReloadReceiver extends BroadcastReceiver {
    final WallpaperRenderer renderer;

    InstanceReloadReceiver(WallpaperRenderer renderer) {this.renderer=renderer;}

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only the config-changed broadcast is handled.
        if (!App.getUtilsService().getConfigChangedAction().equals(action)) return;
        int instanceId = intent.getIntExtra("instance_id", 0);
        // A broadcast carrying this renderer's own id is skipped, so an instance does not reload
        // for its own change; a missing id reads as 0.
        if (instanceId != renderer.instanceId) renderer.reload(intent.getBooleanExtra("reload_textures", false), null);
    }
}
