/*
 * Pairs a registered pack with an image path inside it, as built by PackUtils.toPackUri.
 */
package com.oblatia.wallpapers.fx.sphere.themes;

public final class PackUri
{

	public final PackInfo	pack;
	public final String		path;

	public PackUri(PackInfo pack, String path)
	{
		this.pack = pack;
		this.path = path;
	}

}
