package com.oblatia.wallpapers.base;

import android.hardware.SensorEvent;

/**
 * Turns gyroscope rates into the rotation since the previous event (rate times elapsed time),
 * remaps it for the display rotation and forwards it to the native renderer.
 */
final class GyroscopeHandler extends AxisRemapper {

    /**
     * Events further apart than this (ns) start over instead of giving one large step.
     */
    private static final long MAX_GAP_NS = 500000000L;

    /**
     * Same rows as the rotation-vector handler's, indexed by display rotation.
     */
    private static final int[][] AXIS_MAP = new int[][]{new int[]{-1, -1, 0, 1}, new int[]{-1, 1, 1, 0},
            new int[]{1, 1, 0, 1}, new int[]{1, -1, 1, 0}};

    private final float[] angles = new float[3];
    private long lastTimestamp;

    GyroscopeHandler(SensorController controller) {
        super(controller, (byte) 0);
    }

    final void handleEvent(SensorEvent event) {
        final long previous = lastTimestamp;
        lastTimestamp = event.timestamp;
        // The first event, and the first after a gap, only record the time.
        if (previous == 0 || event.timestamp <= previous || event.timestamp - previous > MAX_GAP_NS) {
            return;
        }
        final float dt = (event.timestamp - previous) * 1e-9f;
        angles[0] = event.values[0] * dt;
        angles[1] = event.values[1] * dt;
        angles[2] = event.values[2] * dt;
        remapAxes(SensorController.displayRotation, angles, AXIS_MAP);

        final int type = event.sensor.getType();
        // Like the other handlers, the first 11 steps after (re)registering are dropped.
        if (controller.skipCounts[type] > 10) {
            if (controller.renderer.nativeHandle != 0) {
                controller.renderer.nOrientationChanged(controller.renderer.nativeHandle, angles[0],
                        angles[1], angles[2]);
            }
        } else {
            controller.skipCounts[type]++;
        }
    }
}
