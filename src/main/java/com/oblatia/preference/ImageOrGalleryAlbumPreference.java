/*
 * Replaces the slide-show tile's action. Without premium it only shows a toast. With premium it
 * queries the media store for image paths, reduces them to their distinct parent folders and lists
 * the folder names in a dialog. The picked folder goes to AlbumSelectionListener. persistAlbum
 * stores it as an image URI and, when a change notifier was found on attach, reports the change
 * through changeForwarder. The premium flag is read from AppConfig on attach, and premiumListener
 * is registered for AppConfig's change broadcast.
 */
package com.oblatia.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.app.AlertDialog;
import android.provider.MediaStore;
import android.util.AttributeSet;

import com.pelmetix.app.SelectionListener;
import com.pelmetix.lib.preference.ImagePreference;
import com.pelmetix.lib.preference.PreferenceChangeListener;
import com.pelmetix.lib.preference.PreferenceTraversal;
import com.pelmetix.lib.preference.widget.GalleryItem;
import com.pelmetix.lib.utils.ToastUtils;
import com.oblatia.wallpapers.utils.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;

import tiny.lib.misc.AppContext;
import tiny.lib.misc.utils.BroadcastUtils;
import tiny.lib.misc.utils.ChangeCallback;

import unnamed.StringIds;

/**
 * An image preference whose slide-show tile chooses a gallery album (an image folder) as
 * the slide-show source, stored as "slideshow://&lt;folder&gt;". Albums need premium: the
 * state follows AppConfig's premium broadcast (a Boolean argument).
 */
public class ImageOrGalleryAlbumPreference extends ImagePreference {
    /** Told after an album is stored; the hosting activity when it is a PreferenceChangeListener. */
    PreferenceChangeListener changeNotifier;
    private final ChangeCallback premiumListener = new AlbumEventListener(this);
    private final SelectionListener albumListener = new AlbumSelectionListener(this);
    private final PreferenceChangeListener changeForwarder = new AlbumPreferenceChangeListener(this);
    private boolean premium;

    public ImageOrGalleryAlbumPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setPremiumState(boolean premium) {
        this.premium = premium;
    }

    @Override
    protected void onAttachedToActivity() {
        super.onAttachedToActivity();
        AppConfig app = (AppConfig) AppContext.getService(AppConfig.class);
        // With no AppConfig service, the preference counts as not premium.
        premium = app != null && !app.needsPurchase();
        BroadcastUtils.register(premiumListener, AppConfig.CHANGED_ACTION);
        Context context = PreferenceTraversal.getContext(this);
        // Only an activity that implements PreferenceChangeListener is notified; otherwise
        // changeNotifier stays null and persistAlbum reports nothing.
        if (context instanceof PreferenceChangeListener) {
            changeNotifier = (PreferenceChangeListener) context;
        }
    }

    /**
     * Stores the album as the slide-show source.
     */
    void persistAlbum(String key) {
        // The folder /sdcard/DCIM/Camera, for example, is stored as SLIDE_SHOW_URI followed by
        // that path.
        setImageUri(SLIDE_SHOW_URI + key);
        if (changeNotifier != null) {
            changeForwarder.onPreferenceChanged(this, false);
        }
    }

    @Override
    protected void selectSlideShow(GalleryItem item) {
        if (!premium) {
            ToastUtils.show(StringIds.albumsPremium);
            return;
        }
        // Copied into a list so each dialog index maps to the folder at the same position; final
        // so the click listener can read it.
        final ArrayList<String> albums = new ArrayList<String>(findAlbums());
        String[] names = new String[albums.size()];
        for (int i = 0; i < names.length; i++) {
            // Only the last path segment is shown, so /sdcard/DCIM/Camera appears as Camera, and
            // two folders with the same name look alike.
            names[i] = new File(albums.get(i)).getName();
        }
        new AlertDialog.Builder(PreferenceTraversal.getContext(this, getContext()))
                .setTitle(getTitle())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        albumListener.onSelectionChanged(Collections.singleton(albums.get(which)));
                    }
                })
                .show();
    }

    /**
     * @return the folders holding the gallery's images
     */
    private LinkedHashSet<String> findAlbums() {
        // A LinkedHashSet keeps each folder once, in the order the query first returns it.
        LinkedHashSet<String> albums = new LinkedHashSet<String>();
        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path, or a path with no parent folder, are skipped.
                if (path != null && new File(path).getParent() != null) {
                    albums.add(new File(path).getParent());
                }
            }
        } catch (RuntimeException e) {
            // no access to the gallery: no albums
        } finally {
            // The cursor is closed on every path, including after a failed query.
            if (cursor != null) {
                cursor.close();
            }
        }
        return albums;
    }
}
