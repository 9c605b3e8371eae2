package com.pelmetix.lib.utils;

import java.io.File;

/**
 * Identifies a file by path, size and modification time, so an unchanged file can be told apart
 * from one that was replaced. Paths without a file (assets://...) are identified by the path only.
 */
public class FileSignature {

    private final String path;
    private final long size;
    private final long modified;

    public FileSignature(String path) {
        this.path = path;
        String filePath = path;
        if (filePath != null && filePath.startsWith("file://")) {
            filePath = filePath.substring(7);
        }
        File file = filePath != null && filePath.indexOf("://") < 0 ? new File(filePath) : null;
        this.size = file != null ? file.length() : 0;
        this.modified = file != null ? file.lastModified() : 0;
    }

    /** True when other names the same path with the same size and time; false for null. */
    public boolean matches(FileSignature other) {
        return other != null && (path == null ? other.path == null : path.equals(other.path))
                && size == other.size && modified == other.modified;
    }
}
