package com.oblatia.wallpapers.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import tiny.lib.misc.AppContext;

/**
 * Log report collector: adds the native library's log (cacheDir/native.log) to the report as
 * dataDir/native.log.
 */
public class NativeLogCollector {

    /**
     * Returns the copied log, or null when there is no native log or it can't be copied.
     */
    static public File[] collect(File dataDir, BufferedWriter writer) {
        File log = new File(AppContext.getContext().getCacheDir(), "native.log");
        File copy = new File(dataDir, "native.log");
        if (!log.isFile()) {
            return null;
        }
        if (copy.getAbsoluteFile().equals(log.getAbsoluteFile())) {
            return new File[] {log};
        }
        try (InputStream in = new FileInputStream(log); OutputStream out = new FileOutputStream(copy)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            return new File[] {copy};
        } catch (Exception ignore) {
            return null;
        }
    }
}
