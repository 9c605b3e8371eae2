/*
 * Smooths linear-acceleration events with an exponential filter and sends the per-event change of
 * the smoothed vector to the renderer's native side. The first event after a reset only seeds the
 * stored vector. After that, the first eleven filtered events of each sensor type are counted in
 * the controller's skipCounts and not forwarded.
 */
package com.oblatia.wallpapers.base;

import android.hardware.SensorEvent;

final class AccelerationFilter {

	final SensorController controller;
	private final float[] smoothedValues;
	private float[] previousValues;
	private final float[] deltaValues;

	AccelerationFilter(SensorController controller) {
		this.controller = controller;
		smoothedValues = new float[3];
		previousValues = null;
		deltaValues = new float[3];
	}

	public final void reset() {
		previousValues = null;
	}

	/**
	 * Weight of the previous smoothed value. For example, a previous value of 1.0 and a new
	 * reading of 2.0 give 0.7 + 0.6 = 1.3.
	 */
	static final float SMOOTHING_FACTOR = 0.7f;

	public final void filterEvent(SensorEvent event) {
		final float[] previous = previousValues;

		final int type = event.sensor.getType();

		if (previous != null) {
			final float[] smooth = smoothedValues;
			smooth[0] = previous[0] * SMOOTHING_FACTOR + event.values[0] * (1 - SMOOTHING_FACTOR);
			smooth[1] = previous[1] * SMOOTHING_FACTOR + event.values[1] * (1 - SMOOTHING_FACTOR);
			smooth[2] = previous[2] * SMOOTHING_FACTOR + event.values[2] * (1 - SMOOTHING_FACTOR);

			final float[] delta = deltaValues;
			delta[0] = smooth[0] - previous[0];
			delta[1] = smooth[1] - previous[1];
			delta[2] = smooth[2] - previous[2];

			// The count starts at 0 and rises on every skipped event, so forwarding begins once it
			// passes 10.
			if (controller.skipCounts[type] > 10) {
				if (controller.renderer.nativeHandle != 0)
					controller.renderer.nAccelerationChanged(controller.renderer.nativeHandle, delta[0], delta[1], delta[2]);
			} else {
				controller.skipCounts[type]++;
			}
		} else previousValues = new float[] { 0, 0, 0 };

		System.arraycopy(smoothedValues, 0, previousValues, 0, 3);
	}
}
