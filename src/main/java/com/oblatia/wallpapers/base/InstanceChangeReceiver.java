/*
 * Broadcast receiver that tells the settings activity when a different renderer instance has
 * changed.
 */
package com.oblatia.wallpapers.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reacts to broadcasts sent by other renderer instances.
 */
final class InstanceChangeReceiver extends BroadcastReceiver {

    final WallpaperSettingActivity activity;

    InstanceChangeReceiver(WallpaperSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Read once, so the same renderer is checked throughout.
        WallpaperRenderer renderer = activity.renderer;
        if (renderer!=null){
            // Other actions are ignored.
            if (App.getUtilsService().getBroadcastAction().equals(intent.getAction())){
                // A missing extra reads as 0.
                int id = intent.getIntExtra("instance_id", 0);
                // Broadcasts carrying this renderer's own id are skipped, so only changes made by
                // other instances reach the activity.
                if (id!=renderer.instanceId){
                    activity.onOtherInstanceChanged();
                }
            }

        }
    }

}
