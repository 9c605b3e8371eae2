package com.oblatia.preference;

/**
 * Receives the outcome of a LocationDialog: modified is true when the selection should be kept.
 */
public interface LocationSelectionCallback {

    void onLocationSelected(LocationDialog dialog, boolean modified);
}
