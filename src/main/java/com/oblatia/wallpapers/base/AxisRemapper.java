package com.oblatia.wallpapers.base;

abstract class AxisRemapper {

	final SensorController controller;
	float[] lastl;

	AxisRemapper(SensorController controller) {
		this.controller = controller;
		this.lastl = new float[] { 0, 0 };
	}

	AxisRemapper(SensorController controller, byte unused) {
		this(controller);
	}

	protected final void remapAxes(int orientation, float[] values, int[][] matrix) {
		final int[] o = matrix[orientation];
		final float[] lastl = this.lastl;
		lastl[0] = values[0];
		lastl[1] = values[1];
		values[0] = o[0] * lastl[o[2]];
		values[1] = o[1] * lastl[o[3]];
	}
}
