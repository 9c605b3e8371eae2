package com.oblatia.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oblatia.egl.ui.GLRootView;
import com.oblatia.wallpapers.base.App;
import com.oblatia.wallpapers.utils.Orientation;
import com.pelmetix.lib.preference.ImagePreference;
import com.pelmetix.lib.utils.DisplayUtils;
import com.pelmetix.lib.utils.HbImage;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import tiny.lib.misc.app.ExActivity;
import tiny.lib.misc.app.TaskRunner;

import unnamed.InjectLayout;
import unnamed.InjectView;
import unnamed.Integers;
import unnamed.KeyIds;
import unnamed.Log2;

/**
 * The crop screen, started by ImagePreference.prepareCropIntent. Shows the image of the intent's
 * data with a crop frame (drag, pinch) in a GL root view beside the list of crop modes; OK writes
 * the framed part of the source image as a JPEG to the output URI (ImagePreference.EXTRA_OUTPUT_URI)
 * and returns that URI as the result's data with RESULT_OK. The mode comes from the settings
 * (KeyIds.lastCropMode); one the user picks is saved there after the crop.
 */
@InjectLayout(id = "R.layout.crop_activity")
public class CropActivity extends ExActivity implements AdapterView.OnItemClickListener {

    @InjectView(id = "R.id.crop_view")
    GLRootView rootView;

    @InjectView(id = "R.id.crop_modes")
    ListView modeList;

    @InjectView(id = "R.id.crop_ok", click = true)
    View okButton;

    @InjectView(id = "R.id.crop_cancel", click = true)
    View cancelButton;

    boolean saveCropMode;
    Orientation cropMode;
    Intent resultSource;
    String outputUri;

    CropImageView cropView;
    private Uri sourceUri;
    private CropModeAdapter modes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        resultSource = intent;
        sourceUri = intent.getData();
        outputUri = intent.getStringExtra(ImagePreference.EXTRA_OUTPUT_URI);

        HbImage image = HbImage.decode(sourceUri);
        if (!image.isValid() || outputUri == null) {
            Log2.logError("CropActivity: no image or output in " + intent);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        cropView = new CropImageView(this);
        cropView.setImage(image);
        rootView.setContentPane(cropView);

        modes = new CropModeAdapter(this);
        modeList.setAdapter(modes);
        modeList.setOnItemClickListener(this);

        setCropMode(Orientation.fromOrdinal(
                App.getUtilsService().getSettings().getInt(KeyIds.lastCropMode, Integers.default_orientation)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        rootView.onResume();
    }

    @Override
    protected void onPause() {
        rootView.onPause();
        super.onPause();
    }

    /**
     * Universal: a square that both screen orientations can show, with a guide of what each shows.
     * Portrait and Landscape: the screen's aspect. Custom: any aspect.
     */
    void setCropMode(Orientation mode) {
        cropMode = mode;
        int position = modes.indexOfMode(mode);
        if (position >= 0) {
            modeList.setItemChecked(position, true);
        }

        Point screen = DisplayUtils.getScreenSize();
        float portrait = (float) Math.min(screen.x, screen.y) / Math.max(screen.x, screen.y);

        rootView.lockRenderThread();
        try {
            switch (mode) {
                case Portrait:
                    cropView.setCropRatio(-1, -1);
                    cropView.setAspectRatio(portrait);
                    break;
                case Landscape:
                    cropView.setCropRatio(-1, -1);
                    cropView.setAspectRatio(1 / portrait);
                    break;
                case Custom:
                    cropView.setCropRatio(-1, -1);
                    cropView.setAspectRatio(-1);
                    break;
                default:
                    cropView.setCropRatio(portrait, 1);
                    cropView.setAspectRatio(1);
            }
        } finally {
            rootView.unlockRenderThread();
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // a mode the user picks is remembered after the crop
        saveCropMode = true;
        setCropMode(modes.getMode(position));
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            Rect imageRect = new Rect();
            Rect cropRect = new Rect();
            rootView.lockRenderThread();
            try {
                cropView.getCropBounds(imageRect, cropRect);
            } finally {
                rootView.unlockRenderThread();
            }
            okButton.setEnabled(false);
            TaskRunner.schedule(this, AsyncTask.THREAD_POOL_EXECUTOR,
                    new CropFinishTask(this, imageRect, cropRect), 0);
        } else if (v == cancelButton) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Writes the crop (in source pixels) of the source image as a JPEG to outputUri; runs off the
     * UI thread. False when nothing was written.
     */
    boolean writeCrop(Rect crop) {
        if (crop.isEmpty()) {
            return false;
        }
        Bitmap bitmap;
        try {
            InputStream in = getContentResolver().openInputStream(sourceUri);
            try {
                BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(in, false);
                bitmap = decoder.decodeRegion(crop, null);
                decoder.recycle();
            } finally {
                in.close();
            }
            if (bitmap == null) {
                return false;
            }
            Uri output = Uri.parse(outputUri);
            OutputStream out = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath())
                    : getContentResolver().openOutputStream(output);
            try {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
                bitmap.recycle();
            }
        } catch (IOException e) {
            Log2.logException("crop failed", e);
            return false;
        }
    }
}
