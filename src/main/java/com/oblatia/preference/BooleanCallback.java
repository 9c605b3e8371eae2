/*
 * Declares a single callback that receives a boolean result from some operation.
 */
package com.oblatia.preference;

public interface BooleanCallback {
    void onResult(boolean result);
}
