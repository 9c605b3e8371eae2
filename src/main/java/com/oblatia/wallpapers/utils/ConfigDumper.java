/*
 * Writes every app setting as "key: value" lines, preferably into config.txt in the given data
 * directory. It returns that file in a one-element array when the settings were written there, and
 * null when they went into the caller's writer or writing failed.
 */
package com.oblatia.wallpapers.utils;

import com.oblatia.wallpapers.base.App;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import tiny.lib.misc.utils.Preferences;

import unnamed.TextFiles;

public class ConfigDumper {
    static public File[] collect(File dataDir, BufferedWriter writer) {
        File configFile;
        BufferedWriter configWriter = null;
        try {
            configFile = new File(dataDir, "config.txt");
            // An IOException here, or a null writer, makes the settings go into the caller's
            // writer instead.
            configWriter = TextFiles.openWriter(configFile.getAbsolutePath());
        } catch (IOException ignore) {
            configFile = null;
        }
        // Any error from here on is swallowed, and the method then returns null.
        try {
            // Without a separate file the settings go into the given writer
            if (configWriter == null) {
                writer.newLine();
                writer.write("Config:");
                writer.newLine();
                // From here on the caller's writer is in use and must not be closed, which the
                // identity check below relies on.
                configWriter = writer;
            }
            Preferences settings = App.getUtilsService().getSettings();
            for (Map.Entry<String, ?> kv : settings.getSharedPreferences().getAll().entrySet()) {
                configWriter.write(kv.getKey());
                configWriter.write(": ");
                Object v = kv.getValue();
                // Null values are written as the text null.
                configWriter.write(v == null ? "null" : v.toString());
                configWriter.newLine();
            }
            if (configWriter != writer) {
                // Only the separate file is closed and reported; the caller keeps ownership of its
                // own writer.
                configWriter.close();
                return new File[] {configFile};
            }
            configWriter.newLine();
        } catch (Throwable ignore) {
        }
        return null;
    }

}
