/*
 * Counts frames between calls and turns the elapsed time into frames per second, smoothing the
 * per-frame time when few frames arrived.
 */
package com.oblatia.wallpapers.utils;

import android.os.SystemClock;

public final class FpsCounter {
	
    private long lastTime = SystemClock.elapsedRealtime();
    private long totalTime;

    private int frameCount = 0;
    private float avgFrameTime = 1;



    public final void tick() {
        frameCount++;
    }

    public final float measureFps() {
        if (frameCount > 0) {
            final long now = SystemClock.elapsedRealtime();
            final long frameTime = now - lastTime;
            totalTime += frameTime;

            lastTime = now;
            final float curAvgFrameTime = frameTime / (float) frameCount;
            // More than three frames replace the average; three or fewer blend 30/70, e.g. 40 ms
            // new and 20 ms old give 26 ms, about 38 fps.
            if(frameCount > 3){
            	avgFrameTime = curAvgFrameTime;
            }else{
            	avgFrameTime = 0.3f * curAvgFrameTime + 0.7f * avgFrameTime;
            }
            frameCount = 0;
        }
        return 1000 / avgFrameTime;
    }
}
