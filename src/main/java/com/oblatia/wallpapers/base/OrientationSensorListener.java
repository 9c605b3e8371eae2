/*
 * Turns rotation-vector sensor events into rotation changes and forwards them to the native
 * renderer. Each event builds a 3x3 rotation matrix from the quaternion and compares it with the
 * matrix kept from an earlier event to get three angles. Changes that are too small are dropped;
 * the rest are reordered, remapped for the display rotation and sent once the owner's skip count
 * for that sensor type exceeds 10. reset() clears the stored matrix, so the next event only primes
 * it.
 */
package com.oblatia.wallpapers.base;

import android.hardware.SensorEvent;

final class OrientationSensorListener extends AxisRemapper {
    /**
     * Reused for every event and always 9 entries long, so only the 3x3 branches below run.
     */
    private final float[] rotationMatrix;
    private final float[] angles;
    /**
     * Limit for the sum of the three absolute angles in radians; a total below 0.01 counts as no
     * movement.
     */
    private final float epsilon;

    /**
     * Matrix of the last change that was accepted; null means the next event only stores its
     * matrix and sends nothing.
     */
    private float[] previousMatrix;

    final SensorController owner;
    /**
     * Four rows of four entries, passed to remapAxes together with the display rotation.
     */
    final int[][] axisMap;

    private OrientationSensorListener(SensorController owner) {
        super(owner, (byte) 0);
        this.owner = owner;
        epsilon = 0.01F;
        rotationMatrix = new float[9];
        previousMatrix = null;
        angles = new float[3];
        axisMap = new int[][]{new int[]{-1, -1, 0, 1}, new int[]{-1, 1, 1, 0}, new int[]{1, 1, 0, 1},
                new int[]{1, -1, 1, 0}
        };
    }

    /**
     * The byte argument is ignored; the private constructor does all the setup.
     */
    OrientationSensorListener(SensorController owner, byte unused) {
        this(owner);
    }

    public final void reset() {
        previousMatrix = null;
    }

    public final void updateOrientation(SensorEvent sensorEvent) {
        int type = sensorEvent.sensor.getType();

        float[] r = rotationMatrix;
        float[] rotationVector = sensorEvent.values;
        // rotation matrix from the rotation vector quaternion
        float q0, q1 = rotationVector[0], q2 = rotationVector[1], q3 = rotationVector[2];
        // Exactly four values carry the scalar part as the fourth; any other length derives it
        // from the unit-length rule below.
        if (rotationVector.length == 4) {
            q0 = rotationVector[3];
        } else {
            // For a unit quaternion w² = 1 − x² − y² − z²; a non-positive remainder clamps w to 0
            // so sqrt never gets a negative, e.g. x=0.6, y=0.8, z=0 gives 0 and w=0.
            q0 = 1 - (q1 * q1) - (q2 * q2) - (q3 * q3);
            if (q0 > 0) {
                q0 = (float) Math.sqrt(q0);
            } else {
                q0 = 0;
            }
        }

        // Doubled products shared by the quaternion-to-matrix formula; the identity quaternion
        // (0,0,0,1) makes every product 0 and r the identity matrix.
        final float sq_q1 = 2 * q1 * q1;
        final float sq_q2 = 2 * q2 * q2;
        final float sq_q3 = 2 * q3 * q3;
        final float q1_q2 = 2 * q1 * q2;
        final float q3_q0 = 2 * q3 * q0;
        final float q1_q3 = 2 * q1 * q3;
        final float q2_q0 = 2 * q2 * q0;
        final float q2_q3 = 2 * q2 * q3;
        final float q1_q0 = 2 * q1 * q0;

        if (r.length == 9) {
            r[0] = 1 - sq_q2 - sq_q3;
            r[1] = q1_q2 - q3_q0;
            r[2] = q1_q3 + q2_q0;

            r[3] = q1_q2 + q3_q0;
            r[4] = 1 - sq_q1 - sq_q3;
            r[5] = q2_q3 - q1_q0;

            r[6] = q1_q3 - q2_q0;
            r[7] = q2_q3 + q1_q0;
            r[8] = 1 - sq_q1 - sq_q2;
        } else if (r.length == 16) {
            r[0] = 1 - sq_q2 - sq_q3;
            r[1] = q1_q2 - q3_q0;
            r[2] = q1_q3 + q2_q0;
            r[3] = 0.0f;

            r[4] = q1_q2 + q3_q0;
            r[5] = 1 - sq_q1 - sq_q3;
            r[6] = q2_q3 - q1_q0;
            r[7] = 0.0f;

            r[8] = q1_q3 - q2_q0;
            r[9] = q2_q3 + q1_q0;
            r[10] = 1 - sq_q1 - sq_q2;
            r[11] = 0.0f;

            r[14] = 0.0f;
            r[13] = 0.0f;
            r[12] = 0.0f;
            r[15] = 1.0f;
        }

        // Later events: derive the angle change between the new matrix (from) and the stored one
        // (to).
        if (previousMatrix != null) {
            float fromA = 0.0F;
            float fromB = 0.0F;
            float fromC = 0.0F;
            float fromD = 0.0F;
            float fromE = 0.0F;
            float fromF = 0.0F;
            float fromG = 0.0F;
            float fromH = 0.0F;
            float fromI = 0.0F;
            float toA = 0.0F;
            float toB = 0.0F;
            float toC = 0.0F;
            float toD = 0.0F;
            float toE = 0.0F;
            float toF = 0.0F;
            float toG = 0.0F;
            float toH = 0.0F;
            float toI = 0.0F;
            float deltaX = 0.0F;
            float deltaY = 0.0F;
            float deltaZ = 0.0F;
            float[] from = rotationMatrix;
            float[] to = previousMatrix;
            float[] delta = angles;
            // Both arrays hold 9 entries here; the 16-entry reads would skip the fourth column of
            // a 4x4 matrix.
            if (from.length == 9) {
                fromA = from[0];
                fromB = from[1];
                fromC = from[2];
                fromD = from[3];
                fromE = from[4];
                fromF = from[5];
                fromG = from[6];
                fromH = from[7];
                fromI = from[8];
            } else if (from.length == 16) {
                fromA = from[0];
                fromB = from[1];
                fromC = from[2];
                fromD = from[4];
                fromE = from[5];
                fromF = from[6];
                fromG = from[8];
                fromH = from[9];
                fromI = from[10];
            }
            if (to.length == 9) {
                toA = to[0];
                toB = to[1];
                toC = to[2];
                toD = to[3];
                toE = to[4];
                toF = to[5];
                toG = to[6];
                toH = to[7];
                toI = to[8];
            } else if (to.length == 16) {
                toA = to[0];
                toB = to[1];
                toC = to[2];
                toD = to[4];
                toE = to[5];
                toF = to[6];
                toG = to[8];
                toH = to[9];
                toI = to[10];
            }

            // Elements of the relative rotation between the two matrices, from which the change is
            // split into rotation about Z (delta[0]), X (delta[1]) and Y (delta[2]) in radians.
            deltaX = fromA * toC + fromD * toF + fromG * toI;
            deltaY = fromB * toC + fromE * toF + fromH * toI;
            deltaZ = fromC * toC + fromF * toF + fromI * toI;
            delta[0] = (float) Math.atan2(fromB * toA + fromE * toD + fromH * toG, fromB * toB + fromE * toE + fromH
                    * toH);
            delta[1] = (float) Math.asin(-deltaY);
            delta[2] = (float) Math.atan2(-deltaX, deltaZ);
            // ignore changes too small to matter
            if (Math.abs(angles[0]) + Math.abs(angles[1]) + Math.abs(angles[2]) < epsilon) return;
            // Rotates the order left by one, e.g. [0.1, 0.2, 0.3] becomes [0.2, 0.3, 0.1], before
            // remapping.
            float f = angles[0];
            angles[0] = angles[1];
            angles[1] = angles[2];
            angles[2] = f;

            // displayRotation is a static field of SensorController, shared by every listener.
            remapAxes(SensorController.displayRotation, angles, axisMap);

            // skipCounts belongs to the controller and is indexed by sensor type; counting from 0,
            // the first eleven significant changes of each type are swallowed before any reach the
            // renderer.
            if (owner.skipCounts[type] > 10) {
                // A zero handle means no native renderer exists, so the change is dropped.
                if (owner.renderer.nativeHandle != 0) {
                    owner.renderer.nOrientationChanged(owner.renderer.nativeHandle, angles[0],
                            angles[1], angles[2]);
                }
            } else {
                owner.skipCounts[type]++;
            }

        } else {
            // First event after construction or reset only allocates the copy target; no angles
            // are sent.
            previousMatrix = new float[9];
        }
        // The tiny-change return above skips this copy, so small drifts add up against the last
        // accepted matrix until they pass epsilon.
        System.arraycopy(rotationMatrix, 0, previousMatrix, 0, 9);
    }
}
