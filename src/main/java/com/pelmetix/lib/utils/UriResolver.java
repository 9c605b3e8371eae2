package com.pelmetix.lib.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import tiny.lib.misc.AppContext;

/**
 * Turns a picked content:// URI into a stable file:// URI of the file behind it, where the
 * provider tells it (MediaStore's DATA column). Other URIs, and those it can't map, come back
 * unchanged. Runs a query: call it off the main thread.
 */
public final class UriResolver {

    private UriResolver() {}

    public static Uri resolve(Uri uri) {
        if (uri == null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri;
        }
        Cursor cursor = null;
        try {
            cursor = AppContext.getContentResolver().query(uri,
                    new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).isFile()) {
                    return Uri.fromFile(new File(path));
                }
            }
        } catch (RuntimeException e) {
            // the provider has no such column or refuses: keep the content URI
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri;
    }
}
