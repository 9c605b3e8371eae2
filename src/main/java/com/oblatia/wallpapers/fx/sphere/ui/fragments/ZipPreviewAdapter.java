package com.oblatia.wallpapers.fx.sphere.ui.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import unnamed.LayoutIds;
import unnamed.SortedList;
import unnamed.ViewIds;

/**
 * Grid adapter over the entries of thumbnailFile's zip, sorted by name. Decoded previews are held as
 * soft references, so memory pressure can clear them, and they are decoded again on the next
 * request. PackDetailFragment closes zipFile and recycles the cached bitmaps.
 */
final class ZipPreviewAdapter extends BaseAdapter {

    /**
     * Returns null when an entry cannot be opened or decoded. getView then clears the image.
     */
    private Bitmap decodeBitmap(ZipEntry entry) {
        Bitmap bitmap = null;
        try (InputStream in = zipFile.getInputStream(entry)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // ignored, no preview for this entry
        }
        return bitmap;
    }

    final PackDetailFragment host;
    ZipFile zipFile;
    SortedList entries;
    HashMap bitmapCache;

    @Override
    public final Object getItem(int position) {
        return getEntry(position);
    }

    public ZipPreviewAdapter(PackDetailFragment host) {
        this.host = host;
        // Set before the zip is opened, so a file that can't be read gives an empty grid.
        entries = new SortedList(ZipEntry.class);
        bitmapCache = new HashMap();

        try {
            zipFile = new ZipFile(host.thumbnailFile);

            Enumeration zipEntries = zipFile.entries();
            while (zipEntries.hasMoreElements()) {
                entries.add((ZipEntry) zipEntries.nextElement());
            }

            entries.sort(PackDetailFragment.entryComparator);
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    public final int getCount() {
        return entries.size();
    }

    public final ZipEntry getEntry(int position) {
        return (ZipEntry) entries.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.previewItem, parent, false);
        }

        ImageView imageView = (ImageView) convertView.findViewById(ViewIds.previewImage);

        ZipEntry entry = getEntry(position);
        // Keyed by the ZipEntry objects in this adapter's list. Each entry is decoded again only
        // after its bitmap has been cleared.
        Reference ref = (Reference) bitmapCache.get(entry);
        Bitmap bitmap = ref != null ? (Bitmap) ref.get() : null;
        if (bitmap == null) {
            bitmap = decodeBitmap(entry);
            if (bitmap != null) {
                bitmapCache.put(entry, new SoftReference(bitmap));
            }
        }

        // null clears a recycled cell's previous preview.
        imageView.setImageBitmap(bitmap);

        return convertView;
    }
}
