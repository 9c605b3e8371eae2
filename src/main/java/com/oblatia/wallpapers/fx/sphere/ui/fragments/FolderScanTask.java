/*
 * Builds the slideshow list off the UI thread. It queries MediaStore for images, folds adjacent
 * rows of one bucket into a single SlideshowFolder, and stores each folder's newest image path as
 * its preview. It then lists the accessible, downloaded packs first and the folders after them,
 * marking as checked the positions whose path appears in the fragment's slideshow URI. Between
 * stages it checks fragment.detached and stops without posting anything once it is set. Only a
 * full run hands the two lists to the UI thread through ScanResultRunnable.
 */
package com.oblatia.wallpapers.fx.sphere.ui.fragments;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import com.pelmetix.lib.utils.StorageUtils;
import com.pelmetix.lib.utils.StorageVolume;
import com.oblatia.wallpapers.fx.sphere.app.DownloadManager;
import com.oblatia.wallpapers.fx.sphere.themes.PackInfo;
import com.oblatia.wallpapers.fx.sphere.themes.PackRegistry;
import com.oblatia.wallpapers.fx.sphere.themes.PackUtils;
import com.oblatia.wallpapers.utils.SlideshowManager;

import tiny.lib.misc.utils.BackgroundTask;

import unnamed.PreviewPathStore;

final class FolderScanTask extends BackgroundTask {
    final SlideshowFragment fragment;

    FolderScanTask(SlideshowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        SlideshowFolder folder;
        SlideshowFolder lastFolder = null;
        String curKey;
        String lastKey = null;
        String path;
        HashMap bucketMap;
        ArrayList folderList;
        ContentResolver contentResolver;
        Cursor cursor;
        File packFile;
        int pathColumn;
        int bucketColumn;
        int bucketNameColumn;

        contentResolver = fragment.context.getContentResolver();

        // Rows are sorted by bucket name, then bucket id, then DATE_MODIFIED descending, so the
        // rows of one bucket are adjacent and the newest comes first. "_size>10" drops images of
        // 10 bytes or less.
        cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]
                {
                        android.provider.MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                        android.provider.MediaStore.Images.Media.DATA,
                        MediaStore.Images.ImageColumns.DATE_MODIFIED,
                },
                "_size>10", null, android.provider.MediaStore.Images.Media.BUCKET_DISPLAY_NAME
                + ", " + android.provider.MediaStore.Images.Media.BUCKET_ID + ", " + MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC");

        folderList = new ArrayList();
        // Root paths are worked out once here, so each folder below is only matched by string
        // prefix.
        StorageVolume[] storageRoots = StorageUtils.getVolumes("external");
        String[] storageRootPaths = new String[storageRoots.length];

        for (int i = 0; i < storageRootPaths.length; i++) {
            storageRootPaths[i] = storageRoots[i].directory.getAbsolutePath();
        }

        // A null cursor yields no folders, but packs are still listed below.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                bucketColumn = cursor.getColumnIndex(android.provider.MediaStore.Images.Media.BUCKET_ID);
                bucketNameColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                pathColumn = cursor.getColumnIndex(android.provider.MediaStore.Images.Media.DATA);
                do {
                    // Breaking instead of returning still reaches cursor.close, and the check
                    // after the loop then returns.
                    if (fragment.detached) {
                        break;
                    }
                    path = cursor.getString(pathColumn);
                    // The key combines the bucket id and the upper-cased bucket name, which is null
                    // for an image at a storage root.
                    curKey = cursor.getString(bucketColumn) + "-" + String.valueOf(cursor.getString(bucketNameColumn)).toUpperCase();
                    /*
                     *  Files go in bucket order, so let's count the files in folder.
                     */
                    if (curKey.equals(lastKey)) {
                        // lastKey starts null and curKey is never null, so the first row can't
                        // match here. lastKey is only set together with lastFolder, so lastFolder
                        // is non-null when this runs.
                        ++lastFolder.imageCount;
                        continue;
                    }

                    // A row whose path is not an existing file is skipped without setting lastKey,
                    // so the next row of the same bucket is tried as the folder's first file.
                    File imageFile = new File(path);
                    if (imageFile.isFile()) {
                        File dirname = imageFile.getParentFile();
                        String dirPath = dirname.getAbsolutePath();
                        // The first root that prefixes the path wins. For example, a root /mnt/sd
                        // labeled L turns /mnt/sd/DCIM into L/DCIM.
                        for (int i = 0; i < storageRootPaths.length; i++) {
                            if (dirPath.startsWith(storageRootPaths[i])) {
                                dirPath = storageRoots[i].label + dirPath.substring(storageRootPaths[i].length());
                                break;

                            }
                        }

                        folder = new SlideshowFolder(dirname, dirPath);
                        // A new folder's firstFilePath is null, so the bucket's first existing
                        // file, which is its newest by DATE_MODIFIED, becomes the preview and sets
                        // lastModified.
                        if (folder.firstFilePath == null || folder.lastModified < imageFile.lastModified()) {
                            folder.firstFilePath = imageFile.getAbsolutePath();
                            folder.lastModified = imageFile.lastModified();
                        }

                        folderList.add(folder);
                        lastFolder = folder;
                        lastKey = curKey;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        if (fragment.detached) {
            return;
        }

        // Maps each folder's absolute path to its preview file path, sized to the folder count.
        bucketMap = new HashMap(folderList.size());
        for (Iterator iter = folderList.iterator(); iter.hasNext(); ) {
            folder = (SlideshowFolder) iter.next();
            bucketMap.put(folder.dir.getAbsolutePath(), folder.firstFilePath);
        }
        PreviewPathStore.getInstance().putPreviews(bucketMap);

        if (fragment.detached) {
            return;
        }

        String fullInputPath = fragment.uri.toString();
        String listPath;
        if (fullInputPath != null && fullInputPath.startsWith("slideshow://")) {
            listPath = fullInputPath.substring(12);
        } else {
            listPath = "";
        }
        Set selectedPaths = SlideshowManager.parsePaths(listPath);
        ArrayList checkedIndexes = new ArrayList();
        ArrayList entryList = new ArrayList();

        // packs that are unlocked and downloaded
        for (PackInfo packInfo : (List<PackInfo>) PackRegistry.getPacks()) {
            // Virtual packs and packs that fail isAccessible are left out of the list.
            if (!packInfo.isVirtual() && PackUtils.isAccessible(packInfo, true)) {
                packFile = PackUtils.packFile(packInfo);
                if (DownloadManager.isExistingFile(packFile)) {
                    /*
                     * That means we can show the pack in list.
                     */
                    entryList.add(new SlideshowListEntry(packInfo));
                    if (selectedPaths.contains("pack://" + packInfo.getKey())) {
                        checkedIndexes.add(Integer.valueOf(entryList.size() - 1));
                    }
                }
            }
        }

        if (fragment.detached) {
            return;
        }

        //folders
        for (Iterator iter = folderList.iterator(); iter.hasNext(); ) {
            folder = (SlideshowFolder) iter.next();
            entryList.add(new SlideshowListEntry(folder));

            // Folders come after all packs, so their indexes continue from the pack count. They
            // are matched by absolute directory path.
            if (selectedPaths.contains(folder.dir.getAbsolutePath())) {
                checkedIndexes.add(Integer.valueOf(entryList.size() - 1));
            }
        }

        if (fragment.detached) {
            return;
        }

        // The lists are built here and only read on the UI thread after this point.
        runOnUiThread(new ScanResultRunnable(this, entryList, checkedIndexes));
    }
}
