/*
 * Abstract stored renderer configuration whose defaults report no current config, no preview
 * support and continuous rendering; each subclass decides compatibility with a new configuration.
 */
package com.oblatia.wallpapers.base;

import tiny.lib.sorm.StoredObject;

import unnamed.RenderMode;

public abstract class RendererConfigBase extends StoredObject {
	public boolean isRenderingPreview = false;
	
	public static RendererConfigBase getCurrent() {
		return null;
	}

	public boolean isPreviewSupported() {
		return false;
	}

    public static void onInit() {}

    public static int getDefaultRenderMode() {
        return RenderMode.CONTINUOUS;
    }

	public abstract boolean isCompatibleWith(RendererConfigBase newConfig);
}
