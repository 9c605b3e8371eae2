/*
 * Receiver for media mount broadcasts: it updates the app's list of external storages, then fires
 * a "media_mounted" event carrying the intent.
 */
package com.oblatia.wallpapers.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tiny.lib.misc.utils.Events;
import unnamed.Log2;

final class MediaMountReceiver extends BroadcastReceiver {

    final App app;

    MediaMountReceiver(App app) {
        this.app = app;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Log2.debug("Media mounted %s", intent.getData());
        // The update runs first, so listeners of the event see the new storage list.
        app.updateExternalStorages();
        Events.fire("media_mounted", intent);
    }

}
