package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import tiny.lib.misc.AppContext;

/**
 * What one background load of a renderer stages for its native side, which reads files and zip
 * entries: assets:// images copied out of the application package into the cache folder.
 * release() deletes them after the load.
 */
public final class RendererResources {

    private final List<File> staged = new ArrayList<>();

    /**
     * A uri the native renderer can read: an assets:// image becomes the path of its copy; any
     * other uri, or an asset that can't be read, is returned as it is.
     */
    public synchronized String toLocalUri(String uri) {
        if (uri == null || !uri.startsWith("assets://")) {
            return uri;
        }
        String asset = uri.substring("assets://".length());
        File file = new File(AppContext.getContext().getCacheDir(),
                "textures/" + Integer.toHexString(System.identityHashCode(this)) + "/" + asset);
        file.getParentFile().mkdirs();
        try {
            InputStream in = AppContext.getContext().getAssets().open(asset);
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0;) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log2.warn("can't stage %s", e, uri);
            file.delete();
            return uri;
        }
        staged.add(file);
        return file.getAbsolutePath();
    }

    public synchronized void release() {
        for (File file : staged) {
            file.delete();
        }
        staged.clear();
    }
}
