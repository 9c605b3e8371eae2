package com.oblatia.wallpapers.fx.sphere.themes;

import android.net.Uri;
import android.os.SystemClock;

import com.oblatia.wallpapers.base.App;

import java.io.File;

import tiny.lib.billing.BillingManager;
import tiny.lib.misc.AppContext;
import tiny.lib.misc.utils.StringUtils;

import unnamed.Log2;

public final class PackUtils
{

	public static File thumbnailFile(PackInfo pack)
	{
		File cacheDir = AppContext.getContext().getCacheDir();
		// The thumbnail file name matches the one thumbnailUrl downloads, under a "sphere-thumb"
		// folder in the cache directory.
		return new File(
				new File(cacheDir, "sphere-thumb"),
				"sphere-" + pack.fileName + "-thumb180-1.zip");
	}

	public static File packFile(PackInfo pack)
	{
		File dir = AppContext.getContext().getExternalFilesDir("packs");
		return new File(dir, "sphere-" + pack.fileName + "-1.hbp");
	}

	/**
	 * The pack server's base URL: the "PACK_SERVER_URL" config value
	 */
	private static String serverUrl()
	{
		return String.valueOf(AppContext.getConfigValue("PACK_SERVER_URL", "http://downloads.example/sphere/"));
	}

	public static String thumbnailUrl(PackInfo pack)
	{
		// For example, fileName "forest" gives the server URL followed by
		// "sphere-forest-thumb180-1.zip".
		return serverUrl() + "sphere-" + pack.fileName
				+ "-thumb180-1.zip";
	}

	public static String packUrl(PackInfo pack)
	{
		return serverUrl() + "sphere-" + pack.fileName + "-1.hbp";
	}

	public static Uri toUri(PackInfo pack, String imagePath)
	{
		return Uri.parse("pack://" + pack.key + "/" + Uri.encode(imagePath));
	}

	public static boolean isAccessible(PackInfo pack, boolean waitForBillingService)
	{
		// External storages are refreshed only when waiting is requested for a purchasable pack.
		if (waitForBillingService && pack != null && pack.purchasable)
			App.getUtilsService().updateExternalStorages();
		if (waitForBillingService && pack != null && pack.purchasable
				&& !BillingManager.isRestored())
		{
			Log2.debug("waiting for billing cache, onUI: %s", AppContext.isUiThread());
			long ts = SystemClock.elapsedRealtime();
			// Polls with waitBriefly until billing is restored; on the UI thread, a wait longer
			// than 250 ms logs a warning.
			while (!BillingManager.isRestored())
				AppContext.waitBriefly();
			ts = SystemClock.elapsedRealtime() - ts;
			Log2.debug("billing cache ready");
			if (AppContext.isUiThread() && ts > 250)
				Log2.warn("billing waiting too long!!! %sms", ts);
		}
		// A null or non-purchasable pack counts as accessible; any other pack needs a purchase
		// recorded under its key.
		return pack == null || !pack.purchasable
				|| BillingManager.isPurchased(pack.key);
	}

	public static PackUri toPackUri(Uri uri)
	{
		if (uri == null || !"pack".equals(uri.getScheme()))
			return null;
		PackInfo pack = PackRegistry.findPack(uri.getHost());
		if (pack != null)
		{
			String path = uri.getPath();
			if (path != null && path.length() > 0)
				path = path.substring(1);
			return new PackUri(pack, path);
		}
		return null;
	}

	public static String toLocalUri(String uri)
	{
		if (uri == null)
			return null;
		else if (uri.startsWith("pack"))
		{
			Uri packUri = Uri.parse(uri);
			PackInfo pack = PackRegistry.findPack(packUri.getHost());
			// May block while waiting for billing to be restored.
			if (pack == null || !isAccessible(pack, true))
				return null;
			String imgPath = packUri.getPath();
			File packFile = packFile(pack);
			StringBuilder sb = new StringBuilder("pack");
			sb.append("://").append(packFile.getAbsolutePath());
			if (!StringUtils.isEmpty(imgPath))
				sb.append("?").append(imgPath.substring(1));
			return sb.toString();
		} else
			return uri;
	}

	public static String toRemoteUri(String uri)
	{
		if (uri == null)
			return null;
		else if (uri.startsWith("pack"))
		{
			Uri packUri = Uri.parse(uri);
			PackInfo pack = PackRegistry.findPack(packUri.getHost());
			// Unlike toLocalUri, this does not wait for billing to be restored before checking the
			// purchase.
			if (pack == null || !isAccessible(pack, false))
				return null;
			String imagePath = packUri.getPath();
			File thumbFile = thumbnailFile(pack);
			return "pack://" + thumbFile.getAbsolutePath()
					+ (StringUtils.isEmpty(imagePath) ? "" : "?" + imagePath.substring(1));
		} else
			return uri;
	}

}
