/*
 * Decodes images into bitmaps no larger than a size limit. load() queues a thumbnail decode on a
 * shared two-thread pool and posts the bitmap, or null, back through AppContext to the listener.
 * HbImage calls decode() directly with its own limit. Each decode opens the source twice, first
 * for its bounds and then for its pixels, and open() picks the stream by the source's prefix.
 */
package com.pelmetix.lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import tiny.lib.misc.AppContext;
import unnamed.Log2;

/**
 * Decodes thumbnails on background threads and hands each to its listener on the UI thread.
 * Accepted sources: a plain file path, file://, content://, assets://&lt;asset path&gt; and
 * pack://&lt;zip file path&gt;?&lt;entry name&gt;. Every load decodes afresh (the listener owns the
 * bitmap and may recycle it).
 */
public final class ImageLoader {

    /** Thumbnails are downsampled until neither side exceeds this many pixels. */
    private static final int THUMBNAIL_SIZE = 512;

    private static ImageLoader instance;

    /**
     * With two threads, two loads run at once, so listeners may be called in a different order
     * than load() was; the tag tells the results apart.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ImageLoader");
            t.setDaemon(true);
            return t;
        }
    });

    private ImageLoader() {}

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /** Starts decoding uri; listener.onImageLoaded(uri, bitmap or null, tag) follows on the UI thread. */
    public void load(final String uri, final ImageLoadListener listener, final Object tag) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // sourceSize is null because no size is wanted here; a failed decode still calls
                // the listener, with null.
                final Bitmap bitmap = decode(uri, THUMBNAIL_SIZE, null);
                AppContext.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onImageLoaded(uri, bitmap, tag);
                    }
                });
            }
        });
    }

    /**
     * Decodes uri so that neither side exceeds maxSize, or null when it can't. sourceSize, if
     * given, receives the undecoded image's size.
     */
    static Bitmap decode(String uri, int maxSize, Point sourceSize) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // Reads only the header and allocates no pixels; outWidth and outHeight stay
            // non-positive when the source isn't a readable image.
            decodeStream(uri, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            if (sourceSize != null) {
                sourceSize.set(bounds.outWidth, bounds.outHeight);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size until both sides fit: 3000x2000 with maxSize 512 goes 1, 2,
            // 4, 8 and decodes at about 375x250.
            while (bounds.outWidth / options.inSampleSize > maxSize || bounds.outHeight / options.inSampleSize > maxSize) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = decodeStream(uri, options);
            // The loop's division truncates (1025 / 2 counts as 512), so any side still over
            // maxSize is scaled down here, keeping the ratio: 600x400 with maxSize 512 gives scale
            // 0.853, so 512x341.
            if (bitmap != null && (bitmap.getWidth() > maxSize || bitmap.getHeight() > maxSize)) {
                float scale = Math.min((float) maxSize / bitmap.getWidth(), (float) maxSize / bitmap.getHeight());
                // Math.max keeps a side of a very thin image from truncating to 0 pixels.
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                        Math.max(1, (int) (bitmap.getHeight() * scale)), true);
                // createScaledBitmap may return the same bitmap, and recycling it would destroy
                // the result.
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }
            return bitmap;
        } catch (Exception e) {
            Log2.warn("decode(%s) failed", uri, e);
        } catch (OutOfMemoryError e) {
            Log2.warn("decode(%s) out of memory", uri, e);
        }
        return null;
    }

    private static Bitmap decodeStream(String uri, BitmapFactory.Options options) throws IOException {
        InputStream in = open(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private static InputStream open(String uri) throws IOException {
        if (uri.startsWith("pack://")) {
            String rest = uri.substring(7);
            int q = rest.indexOf('?');
            if (q < 0) {
                throw new FileNotFoundException(uri);
            }
            final ZipFile zip = new ZipFile(rest.substring(0, q));
            ZipEntry entry = zip.getEntry(rest.substring(q + 1));
            if (entry == null) {
                zip.close();
                throw new FileNotFoundException(uri);
            }
            // The wrapper takes ownership of the zip and closes it after the entry stream, even if
            // that close fails.
            return new FilterInputStream(zip.getInputStream(entry)) {
                @Override
                public void close() throws IOException {
                    try {
                        super.close();
                    } finally {
                        zip.close();
                    }
                }
            };
        }
        if (uri.startsWith("assets://")) {
            return AppContext.getContext().getAssets().open(uri.substring(9));
        }
        if (uri.startsWith("content://")) {
            InputStream in = AppContext.getContentResolver().openInputStream(Uri.parse(uri));
            // openInputStream can return null; throwing here means decodeStream never has to close
            // a null stream.
            if (in == null) {
                throw new FileNotFoundException(uri);
            }
            return in;
        }
        if (uri.startsWith("file://")) {
            return new FileInputStream(Uri.parse(uri).getPath());
        }
        return new FileInputStream(uri);
    }
}
