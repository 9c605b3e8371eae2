package com.pelmetix.lib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tiny.lib.misc.AppContext;

/**
 * The app's own folders and the device's external storage roots.
 */
public final class StorageUtils {

    private StorageUtils() {}

    /** The folder the app's native libraries are installed in. */
    public static String getLibraryPath() {
        ApplicationInfo info = AppContext.getContext().getApplicationInfo();
        return info.nativeLibraryDir != null ? info.nativeLibraryDir : new File(getAppDataDir(), "lib").getAbsolutePath();
    }

    /** The app's private data folder (the parent of its files and cache folders). */
    public static File getAppDataDir() {
        Context context = AppContext.getContext();
        String dataDir = context.getApplicationInfo().dataDir;
        return dataDir != null ? new File(dataDir) : context.getFilesDir().getParentFile();
    }

    /**
     * The roots of the external storages: the primary one, then one per volume the app has a
     * folder on. The same root may appear twice.
     */
    public static File[] getExternalStorages() {
        List roots = new ArrayList();
        roots.add(Environment.getExternalStorageDirectory());
        File[] appDirs = AppContext.getContext().getExternalFilesDirs(null);
        for (int i = 0; appDirs != null && i < appDirs.length; i++) {
            File root = volumeRoot(appDirs[i]);
            if (root != null) {
                roots.add(root);
            }
        }
        return (File[]) roots.toArray(new File[roots.size()]);
    }

    /** The available volumes of a kind ("external": every external storage root), with labels. */
    public static StorageVolume[] getVolumes(String kind) {
        List volumes = new ArrayList();
        if ("external".equals(kind)) {
            StorageManager sm = (StorageManager) AppContext.getContext().getSystemService(Context.STORAGE_SERVICE);
            List paths = new ArrayList();
            for (File root : getExternalStorages()) {
                String path = root.getAbsolutePath();
                if (paths.contains(path) || !root.isDirectory()) {
                    continue;
                }
                paths.add(path);
                volumes.add(new StorageVolume(root, labelOf(sm, root)));
            }
        }
        return (StorageVolume[]) volumes.toArray(new StorageVolume[volumes.size()]);
    }

    private static String labelOf(StorageManager sm, File root) {
        android.os.storage.StorageVolume volume = sm != null ? sm.getStorageVolume(root) : null;
        String label = volume != null ? volume.getDescription(AppContext.getContext()) : null;
        return label != null ? label : root.getName();
    }

    /** The storage root of an app folder: ".../Android/data/<package>/files" gives "...". */
    private static File volumeRoot(File appDir) {
        if (appDir == null) {
            return null;
        }
        String path = appDir.getAbsolutePath();
        int i = path.indexOf("/Android/data/");
        return i > 0 ? new File(path.substring(0, i)) : null;
    }
}
