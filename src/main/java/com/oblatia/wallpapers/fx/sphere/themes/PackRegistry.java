/*
 * Loads the pack list once, in a static initializer, from the packs XML resource, keeping the
 * packs both in document order and in a map by key. Any exception, including an invalid pack
 * description, is logged and stops loading, leaving the packs read before it in place. The parser
 * is closed whether or not loading succeeds.
 */
package com.oblatia.wallpapers.fx.sphere.themes;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tiny.lib.misc.AppContext;

import unnamed.Log2;
import unnamed.Xmls;

public final class PackRegistry
{

	private final static ArrayList	packs		= new ArrayList();
	private final static HashMap	packsByKey	= new HashMap();

	static
	{
		XmlResourceParser parser = AppContext.getResources().getXml(Xmls.packs);
		try
		{
			int tag;
			while ((tag = parser.next()) != XmlPullParser.END_DOCUMENT)
				if (tag == XmlPullParser.START_TAG && "pack".equals(parser.getName()))
				{
					PackInfo pack = PackInfo.parse(parser);
					packs.add(pack);
					// With a duplicate key, the later pack replaces the earlier one in the map,
					// but both stay in the list.
					packsByKey.put(pack.key, pack);
				}
		} catch (Exception ex)
		{
			Log2.error("packs parse failed", ex);
		} finally
		{
			parser.close();
		}
	}
	
	public static List getPacks()
	{
		// Returns the shared list itself rather than a copy.
		return packs;
	}

	public static PackInfo findPack(String key)
	{
		// Returns null for an unknown key.
		return (PackInfo) packsByKey.get(key);
	}
	
}
