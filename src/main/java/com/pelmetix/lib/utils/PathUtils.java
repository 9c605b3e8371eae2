package com.pelmetix.lib.utils;

import java.io.File;
import java.io.IOException;

/**
 * Conversions between stored paths (with or without a scheme) and file-system paths.
 */
public final class PathUtils {

    private PathUtils() {}

    /**
     * The absolute, canonical file path of a stored path, for native code: "file://" is dropped
     * and links are resolved, so two spellings of one folder expand to the same path. A path
     * with another scheme (a pack://) is returned as it is.
     */
    public static String expandPath(String path) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("file://")) {
            path = path.substring(7);
        } else if (path.contains("://")) {
            return path;
        }
        File file = new File(path);
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }

    /** The path without its "scheme://" prefix: "assets://a/b" gives "a/b". */
    public static String stripScheme(String path) {
        if (path == null) {
            return null;
        }
        int i = path.indexOf("://");
        return i >= 0 ? path.substring(i + 3) : path;
    }
}
