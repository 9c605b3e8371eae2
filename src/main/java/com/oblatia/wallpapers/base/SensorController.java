/*
 * Registers the rotation-vector, linear-acceleration and gyroscope sensors with the system sensor
 * service and routes each event to its handler while the renderer is not paused. setSensorEnabled
 * keeps the wanted sensors in activeSensors and registers one at once only if the renderer is
 * running. registerListeners and unregisterListeners register or drop every wanted sensor without
 * forgetting which ones are wanted. The skipCounts entry for a type is reset to zero when that
 * sensor is enabled or unregistered.
 */
package com.oblatia.wallpapers.base;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.SparseArray;
import android.view.WindowManager;

import java.util.HashMap;

import tiny.lib.misc.App;

import unnamed.Log2;

public final class SensorController implements SensorEventListener {

	private final SparseArray activeSensors = new SparseArray();
	WallpaperRenderer renderer;
	OrientationSensorListener rotationVectorHandler = new OrientationSensorListener(this, (byte) 0);
	AccelerationFilter linearAccelerationFilter = new AccelerationFilter(this);
	GyroscopeHandler gyroscopeHandler = new GyroscopeHandler(this);
	/**
	 * Per-type count of events a handler has ignored, indexed by the sensor type constant.
	 */
	final int[] skipCounts = new int[256];
	static int displayRotation;

	SensorController(WallpaperRenderer renderer) {
		this.renderer = renderer;
	}

	private SensorManager sensorManager;
	/**
	 * Maps a sensor type to whether the device has a default sensor for it; isSensorAvailable
	 * fills it lazily.
	 */
	private static final HashMap availableSensorCache = new HashMap();

	static int getDisplayRotation() {
		return ((WindowManager) App.getService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
	}

	public static boolean isSensorAvailable(int sensorType) {
		Boolean sensorState;
		if ((sensorState = (Boolean) availableSensorCache.get(sensorType)) == null) {
			synchronized (availableSensorCache) {
				// The map is checked again under the lock, so a type another thread has just
				// cached is not looked up twice.
				if ((sensorState = (Boolean) availableSensorCache.get(sensorType)) == null) {
					sensorState = ((SensorManager) App.getService(Context.SENSOR_SERVICE))
						.getDefaultSensor(sensorType) == null ? Boolean.FALSE : Boolean.TRUE;
					availableSensorCache.put(sensorType, sensorState);
				}
			}
		}
		return sensorState.booleanValue();
	}

	public final synchronized void setSensorEnabled(int sensorType, boolean enable) {
		// onSensorChanged dispatches only these three types, so any other type is ignored.
		switch (sensorType) {
			case Sensor.TYPE_ROTATION_VECTOR:
			case Sensor.TYPE_LINEAR_ACCELERATION:
			case Sensor.TYPE_GYROSCOPE:
				break;

			default:
				return;
		}

		if (sensorManager == null) {
			sensorManager = (SensorManager) App.getService(Context.SENSOR_SERVICE);
		}

		if (!enable) { // unregister and remove
			final int indexAlready = activeSensors.indexOfKey(sensorType);
			if (indexAlready >= 0) {
				try {
					sensorManager.unregisterListener(this, (Sensor) activeSensors.get(sensorType));
				} catch (Exception e) {}

				activeSensors.remove(sensorType);
			}
		} else { // try to enable
			final int indexAlready = activeSensors.indexOfKey(sensorType);
			if (indexAlready < 0) { // not enabled yet
							// so register listener
							final Sensor sensor;
				if ((sensor = sensorManager.getDefaultSensor(sensorType)) != null) {
					try {
						activeSensors.put(sensorType, sensor);
						skipCounts[sensorType] = 0;
						// While paused, the sensor is only recorded; registerListeners registers
						// it on resume.
						if (!renderer.paused)
							sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
					} catch (Exception e) {
						// A failed registration removes the record, so a later call can try again.
						activeSensors.remove(sensorType);
						Log2.debug("registerListener failed", e);
					}
				}
			} else {
				// A type that is already wanted only has its skip count reset, so its handler
				// again ignores its first events.
				skipCounts[sensorType] = 0;
			}
		}
	}

	final void registerListeners() {
		// The display rotation is re-read each time the listeners are registered.
		displayRotation = getDisplayRotation();
		if (sensorManager != null) {
			for (int i = 0, n = activeSensors.size(); i < n; i++) {
				final Sensor sensor = (Sensor) activeSensors.valueAt(i);
				try {
					sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
				} catch (Exception e) {}
			}
		}
	}

	final synchronized void unregisterListeners() {
		if (sensorManager != null) {
			for (int i = 0, n = activeSensors.size(); i < n; i++) {
				final Sensor sensor = (Sensor) activeSensors.valueAt(i);
				try {
					sensorManager.unregisterListener(this, sensor);
				} catch (Exception e) {}
				skipCounts[sensor.getType()] = 0;
			}
		}
		rotationVectorHandler.reset();
		// The acceleration filter forgets its stored vector, so its first event after
		// re-registration only seeds it.
		linearAccelerationFilter.reset();
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		// Events are dropped while the renderer is paused; a null renderer lets them through.
		if (renderer == null || !renderer.paused) {
			switch (event.sensor.getType()) {
				case Sensor.TYPE_GYROSCOPE:
					gyroscopeHandler.handleEvent(event);
					break;

				case Sensor.TYPE_LINEAR_ACCELERATION:
					linearAccelerationFilter.filterEvent(event);
					break;

				case Sensor.TYPE_ROTATION_VECTOR:
					rotationVectorHandler.updateOrientation(event);
					break;
			}
		}
	}
}
