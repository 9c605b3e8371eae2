/*
 * Describes one image pack read from a "pack" XML element: its key, title, summary, icon, images
 * path, file name, size text and flags. parse walks the element's attributes, reading the
 * framework attributes key, title, summary and icon by resource id and the custom ones by name,
 * and it rejects packs that lack a title, summary or icon. Title and summary each hold either a
 * resource id or a literal string, and the getters prefer the literal.
 */
package com.oblatia.wallpapers.fx.sphere.themes;

import android.content.res.XmlResourceParser;

import tiny.lib.misc.AppContext;

public final class PackInfo
{

	String	key;
	int		titleRes;
	int		summaryRes;
	String	imagesPath;
	int		iconRes;
	/**
	 * Packs default to purchasable; only a "purchaseable" attribute, spelled as the parser checks
	 * it, can turn this off.
	 */
	boolean	purchasable	= true;
	boolean isVirtual;
	String	fileName;
	String titleText;
	String summaryText;
	String sizeText;
	
	public final String getImages()
	{
		return imagesPath;
	}

	public final String getSize()
	{
		return sizeText;
	}

	private static String readAttrValue(XmlResourceParser parser, int i)
	{
		int resId = parser.getAttributeResourceValue(i, 0);
		// A resource reference is resolved to its string; plain attribute text is returned as
		// written.
		return resId == 0 ? parser.getAttributeValue(i) : AppContext.getString(resId);
	}
	
	private static String readLiteral(XmlResourceParser parser, int i)
	{
		int resId = parser.getAttributeResourceValue(i, 0);
		// Returns null for a resource reference, because parse keeps that case in the matching
		// res-id field instead.
		return resId == 0 ? parser.getAttributeValue(i) : null;
	}
	
	PackInfo()
	{

	}
	
	private static boolean hasText(int resId, String text)
	{
		// Either a resource id or a literal counts as present.
		return resId != 0 || (text != null);
	}
	
	static PackInfo parse(XmlResourceParser parser)
	{
		PackInfo pack = new PackInfo();
		for (int i = 0; i < parser.getAttributeCount(); i++)
		{
			int resId = parser.getAttributeResourceValue(i, 0);
			// Attributes with no framework resource id report 0 and fall to the name-based branch;
			// attribute names that are not listed are ignored.
			switch (parser.getAttributeNameResource(i))
			{
			case android.R.attr.key:
				pack.key = readAttrValue(parser, i);
				break;
			case android.R.attr.title:
				pack.titleRes = resId;
				pack.titleText = readLiteral(parser, i);
				break;
			case android.R.attr.summary:
				pack.summaryRes = resId;
				pack.summaryText = readLiteral(parser, i);
				break;
			case android.R.attr.icon:
				pack.iconRes = resId;
				break;
			case 0:
				String attrName = parser.getAttributeName(i);
				if ("purchaseable".equals(attrName))
					pack.purchasable = parser.getAttributeBooleanValue(i, true);
				else if ("filename".equals(attrName))
					pack.fileName = parser.getAttributeValue(i);
				else if ("images".equals(attrName))
					pack.imagesPath = readAttrValue(parser, i);
				else if ("size".equals(attrName))
					pack.sizeText = readAttrValue(parser, i);
				else if ("virtual".equals(attrName))
					pack.isVirtual = parser.getAttributeBooleanValue(i, false);
				break;

			}
		}
		// For example, a pack with title="@string/x" and summary="Text" but no icon fails because
		// iconRes stays 0; the exception ends PackRegistry's loading loop.
		if (!(hasText(pack.titleRes, pack.titleText) && hasText(pack.summaryRes, pack.summaryText) && pack.iconRes != 0))
			throw new RuntimeException("Illegal pack description");
		return pack;
	}

	public final String getKey()
	{
		return key;
	}

	public final CharSequence getTitle()
	{
		// A literal title wins; otherwise the title resource id is resolved.
		return titleText != null ? titleText : AppContext.getString(titleRes);
	}

	public final CharSequence getSummary()
	{
		return summaryText != null ? summaryText : AppContext.getString(summaryRes);
	}

	public final int getIconRes()
	{
		return iconRes;
	}

	public final boolean isVirtual()
	{
		return isVirtual;
	}

}
