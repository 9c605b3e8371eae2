/*
 * Supplies the crop activity class as the target class for preference screens.
 */
package com.oblatia.wallpapers.base;

import com.pelmetix.lib.preference.ClassProvider;
import com.oblatia.ui.CropActivity;

final class CropActivityProvider implements ClassProvider {

    final App app;

    CropActivityProvider(App app) {
        this.app = app;
    }

    @Override
    public final Class<?> getTargetClass() {
        // Always the same class; the app field is not read.
        return CropActivity.class;
    }

}
