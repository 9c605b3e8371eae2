package com.pelmetix.lib.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Reads custom XML attributes by name as raw values, without declare-styleable. A value that is
 * a resource reference (@string/..., @bool/..., @integer/...) is resolved to its text.
 */
public final class AttributeReader {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private AttributeReader() {}

    /** Every attribute of attrs by its name; a custom attribute wins over an android: one. */
    public static AttributeValues read(Context context, AttributeSet attrs) {
        AttributeValues values = new AttributeValues();
        if (attrs == null) {
            return values;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            boolean android = ANDROID_NS.equals(attrs.getAttributeNamespace(i));
            if (!android || !values.has(name)) {
                values.put(name, valueAt(context, attrs, i));
            }
        }
        return values;
    }

    /** The boolean attribute ns:name; def when it is absent. */
    public static boolean getBoolean(Context context, AttributeSet attrs, String ns, String name, boolean def) {
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            String attrNs = attrs.getAttributeNamespace(i);
            if (name.equals(attrs.getAttributeName(i)) && (attrNs == null || attrNs.length() == 0 || ns.equals(attrNs))) {
                return Boolean.parseBoolean(valueAt(context, attrs, i));
            }
        }
        return def;
    }

    private static String valueAt(Context context, AttributeSet attrs, int i) {
        int resId = attrs.getAttributeResourceValue(i, 0);
        if (resId != 0) {
            try {
                TypedValue value = new TypedValue();
                context.getResources().getValue(resId, value, true);
                CharSequence text = value.coerceToString();
                if (text != null) {
                    return text.toString();
                }
            } catch (RuntimeException e) {
                // not a value resource: keep the raw value
            }
        }
        return attrs.getAttributeValue(i);
    }
}
