/*
 * Callback contract for activity resume and pause events.
 */
package com.oblatia.wallpapers.base;

public interface ActivityLifecycleListener {

    void onResume();

    void onPause();
}
