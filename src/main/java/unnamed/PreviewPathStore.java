package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import com.pelmetix.lib.utils.Sdk;
import tiny.lib.misc.App;

public final class PreviewPathStore {
    private final HashMap values = new HashMap();
    private final SharedPreferences prefs;

    private static String stripFileScheme(String path) {
        if (path == null) {
            return null;
        } else if (path.startsWith("file://")) {
            return path.substring(7);
        }
        return path;
    }

    private PreviewPathStore() {
        // Only String values are loaded.
        prefs = App.getContext().getSharedPreferences("albums_preview", Context.MODE_PRIVATE);
        // A NullPointerException ends loading early, keeping the values already read.
        try {
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                if (entry.getValue() instanceof String) {
                    values.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (NullPointerException ex) {
            // ignored, keep what was read so far
        }
    }

    public static PreviewPathStore getInstance() {
        return PreviewPathStoreHolder.INSTANCE;
    }

    public synchronized final String getPreview(String albumPath) {
        return albumPath != null ? (String) values.get(stripFileScheme(albumPath)) : null;
    }

    public synchronized final void putPreview(String albumPath, String previewPath) {
        if (albumPath != null) {
            String path = stripFileScheme(albumPath);
            values.put(path, previewPath);
            SharedPreferences.Editor e = prefs.edit();
            e.putString(path, previewPath);

            // apply writes to disk in the background, commit blocks until written;
            // Sdk.hasGingerbread picks which.
            if (Sdk.hasGingerbread) {
                e.apply();
            } else {
                e.commit();
            }
        }
    }

    /**
     * Saves all entries through one editor; keys and values must be Strings, null keys are
     * skipped, and an empty map returns before any editor opens.
     */
    public synchronized final void putPreviews(Map previews) {
        if (previews.size() == 0) return;

        SharedPreferences.Editor e = prefs.edit();
        for (Object o : previews.entrySet()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>)o;
            String path = stripFileScheme(entry.getKey());
            if (path != null) {
                values.put(path, entry.getValue());
                e.putString(path, entry.getValue());
            }
        }

        if (Sdk.hasGingerbread) {
            e.apply();
        } else {
            e.commit();
        }
    }

    private static final class PreviewPathStoreHolder {
        static PreviewPathStore INSTANCE = new PreviewPathStore();
    }
}
