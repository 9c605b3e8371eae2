package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the device's media provider (MediaStore, authority "media") for images: it
 * indexes the image files under the external storage folder, as the media scanner would, and
 * answers queries on the images collection (a "_size>N" selection; rows by bucket name, bucket
 * id, newest first) and on one image by id, with the columns asked for (_id, _data, _size,
 * bucket_id, bucket_display_name, date_modified). Tests register it with
 * Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY).
 */
public final class MediaStoreStandIn extends ContentProvider {

    private static final Pattern MIN_SIZE = Pattern.compile("_size\\s*>\\s*(\\d+)");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<File> images = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), images);
        images.sort(Comparator.comparing(File::getAbsolutePath));
        String id = uri.getLastPathSegment();
        Matcher min = selection == null ? null : MIN_SIZE.matcher(selection);
        // Only a "_size>N" test is read from the selection and args are ignored, while the
        // platform provider applies the whole selection as SQL with its args.
        long minSize = min != null && min.find() ? Long.parseLong(min.group(1)) : -1;
        List<Object[]> rows = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            File f = images.get(i);
            File dir = f.getParentFile();
            Object[] row = {i + 1, f.getAbsolutePath(), f.length(), String.valueOf(dir.getAbsolutePath().toLowerCase().hashCode()),
                    dir.getName(), f.lastModified() / 1000};
            if (f.length() > minSize && (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || id.equals(String.valueOf(i + 1)))) {
                rows.add(row);
            }
        }
        // The rows keep this order whatever sortOrder says, unlike the platform provider, which
        // sorts by it.
        rows.sort(Comparator.comparing((Object[] r) -> (String) r[4]).thenComparing(r -> (String) r[3])
                .thenComparing(r -> -(Long) r[5]));
        String[] columns = {"_id", "_data", "_size", "bucket_id", "bucket_display_name", "date_modified"};
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : columns);
        for (Object[] row : rows) {
            Object[] values = new Object[cursor.getColumnCount()];
            for (int c = 0; c < values.length; c++) {
                values[c] = row[Arrays.asList(columns).indexOf(cursor.getColumnName(c))];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static void collect(File dir, List<File> images) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                collect(files[i], images);
            } else if (files[i].getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|webp)")) {
                images.add(files[i]);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts, deletes and updates all throw in this stub, while the platform provider carries
        // them out.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
