/*
 * Rewrites the first two values of a sensor reading in place, using the table row chosen by
 * orientation.
 */
package com.oblatia.wallpapers.base;

abstract class AxisRemapper {

	final SensorController controller;
	float[] lastValues;

	AxisRemapper(SensorController controller) {
		this.controller = controller;
		this.lastValues = new float[] { 0, 0 };
	}

	AxisRemapper(SensorController controller, byte unused) {
		this(controller);
	}

	protected final void remapAxes(int orientation, float[] values, int[][] matrix) {
		final int[] row = matrix[orientation];
		// The inputs are saved first so each output reads the original values. For example, row
		// {1,-1,1,0} turns (a,b) into (b,-a).
		final float[] lastValues = this.lastValues;
		lastValues[0] = values[0];
		lastValues[1] = values[1];
		values[0] = row[0] * lastValues[row[2]];
		values[1] = row[1] * lastValues[row[3]];
	}
}
