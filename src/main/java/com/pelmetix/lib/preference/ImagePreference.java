package com.pelmetix.lib.preference;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelmetix.lib.preference.widget.GalleryGridView;
import com.pelmetix.lib.preference.widget.GalleryItem;
import com.pelmetix.lib.utils.AttributeReader;
import com.pelmetix.lib.utils.AttributeValues;
import com.pelmetix.lib.utils.DensityUtils;
import com.pelmetix.lib.utils.ImageLoadListener;
import com.pelmetix.lib.utils.ImageLoader;
import com.pelmetix.lib.utils.UriResolver;

import java.io.File;

import tiny.lib.misc.AppContext;
import tiny.lib.misc.app.TaskRunner;
import tiny.lib.misc.utils.StringUtils;
import unnamed.Log2;

/**
 * A preference whose value is an image URI. A tap opens {@link ImagePickerDialog}
 * (embedded, slide-show and recent images) or, with none of those, the device gallery.
 * A picked image is added to the recent list and, with cropping on, handed to the
 * crop screen (the class the {@link ClassProvider} bound in AppContext names): the
 * intent's data is the picked URI and {@link #EXTRA_OUTPUT_URI} the file URI to write.
 * The crop screen's result (its data: the written URI) becomes the value.
 * Custom attributes, read by name: "embeddedImages" (string array of URIs),
 * "allowEmbedded" (offer the current wallpaper), "slideShow" (drawable of the
 * slide-show tile; without it no tile), "crop" (false turns cropping off).
 */
public class ImagePreference extends Preference implements
                                 PreferenceManager.OnActivityResultListener,
                                 PreferenceManager.OnActivityDestroyListener,
                                 ImageLoadListener {
  /** String extra of the crop intent: the file URI the crop screen writes the image to */
  public static final String EXTRA_OUTPUT_URI = "outputUri";
  /** The value chosen by the slide-show tile */
  protected static final String SLIDE_SHOW_URI = "slideshow://";
  /** The slide-show tile's id; GalleryItem ids default to 0 */
  static final int SLIDE_SHOW_ID = 1;
  private static final String THUMBNAIL_TAG = "imagePreferenceThumbnail";

  String[] embeddedImages;
  boolean allowEmbedded;
  int slideShow;
  Drawable currentWallpaper;
  final RecentImageList recentImages;
  boolean cropEnabled;
  int cropRequestCode = -1;
  private int galleryRequestCode = -1;
  PreferenceTraversal host;
  private String imageUri;
  private Bitmap thumbnail;
  /** The URI whose thumbnail is being loaded, so that each bind doesn't start another load */
  private String loadingUri;
  private ImagePickerDialog dialog;

  public ImagePreference(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    final AttributeValues values = AttributeReader.read(context, attrs);
    allowEmbedded = values.getBoolean("allowEmbedded");
    cropEnabled = !"false".equalsIgnoreCase(values.getString("crop"));
    slideShow = resourceAttribute(attrs, "slideShow");
    final int images = resourceAttribute(attrs, "embeddedImages");
    if (images != 0) {
      embeddedImages = context.getResources().getStringArray(images);
    }
    recentImages = new RecentImageList(context, getKey());
  }

  private static int resourceAttribute(final AttributeSet attrs, final String name) {
    for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
      if (name.equals(attrs.getAttributeName(i))) {
        return attrs.getAttributeResourceValue(i, 0);
      }
    }
    return 0;
  }

  /* === The value === */

  @Override
  protected Object onGetDefaultValue(final TypedArray a, final int index) {
    return a.getString(index);
  }

  @Override
  protected void onSetInitialValue(final boolean restoreValue, final Object defaultValue) {
    setImageUri(restoreValue ? getPersistedString((String) defaultValue) : (String) defaultValue);
    if (imageUri != null) {
      // Re-checks the stored image, which may be gone by now
      TaskRunner.schedule(null, GalleryGridView.getExecutor(),
                          new ImageUriLoadTask(this, imageUri), 0L);
    }
  }

  /**
   * @return the URI the stored one stands for now, or null when its file is gone
   */
  String resolveImageUri(final String key) {
    if (key == null || key.startsWith(SLIDE_SHOW_URI)) {
      return key;
    }
    final Uri uri = UriResolver.resolve(Uri.parse(key));
    if ("file".equals(uri.getScheme()) && !new File(uri.getPath()).exists()) {
      return null;
    }
    return uri.toString();
  }

  /**
   * Stores the URI and shows it
   */
  protected void setImageUri(final String uri) {
    imageUri = uri;
    if (shouldPersist()) {
      persistString(uri);
    }
    notifyChanged();
  }

  /**
   * The image behind the value changed: the old thumbnail goes
   */
  void onImageUriChanged() {
    thumbnail = null;
    loadingUri = null;
  }

  /**
   * Takes a picked (and cropped) image as the value, if the change listener accepts it
   */
  void applyPickedImage(final String uri) {
    if (callChangeListener(uri)) {
      onImageUriChanged();
      setImageUri(uri);
    }
  }

  @Override
  public boolean callChangeListener(final Object newValue) {
    return super.callChangeListener(newValue);
  }

  /* === Picking === */

  @Override
  protected void onAttachedToHierarchy(final PreferenceManager manager) {
    super.onAttachedToHierarchy(manager);
    host = PreferenceTraversal.of(manager);
    if (cropRequestCode == -1) {
      cropRequestCode = host.nextRequestCode();
      galleryRequestCode = host.nextRequestCode();
    }
    host.addOnActivityResultListener(this);
  }

  @Override
  protected void onClick() {
    final boolean hasRecent = !recentImages.getItems().isEmpty();
    if ((embeddedImages != null && embeddedImages.length > 0) || allowEmbedded ||
        slideShow != 0 || hasRecent) {
      final Context context = PreferenceTraversal.getContext(this, getContext());
      if (allowEmbedded) {
        try {
          currentWallpaper = WallpaperManager.getInstance(context).peekDrawable();
        } catch (RuntimeException | LinkageError e) {
          // No access to the wallpaper (a permission, or a host without it): no tile
          currentWallpaper = null;
        }
      }
      dialog = new ImagePickerDialog(this, context);
      dialog.show();
    } else {
      openGallery();
    }
  }

  /**
   * Asks the device gallery for an image
   */
  void openGallery() {
    final Activity activity = host == null ? null : host.getActivity();
    if (activity == null) {
      Log2.logError("ImagePreference has no activity for the gallery");
      return;
    }
    final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("image/*");
    activity.startActivityForResult(intent, galleryRequestCode);
  }

  /**
   * Resolves the picked image in the background, then applies it or crops it first
   */
  void handlePickResult(final Intent data) {
    TaskRunner.schedule(null, GalleryGridView.getExecutor(),
                        new ImagePickResultTask(this, data), 0L);
  }

  /**
   * Chooses the slide show
   */
  protected void selectSlideShow(final GalleryItem item) {
    applyPickedImage(SLIDE_SHOW_URI);
  }

  /**
   * @return the slide-show tile's picture
   */
  Drawable getSlideShowPreview() {
    return slideShow == 0 ? null : getContext().getResources().getDrawable(slideShow, null);
  }

  /**
   * Fills in the explicit intent for the crop screen
   * @return false when no crop screen is bound
   */
  boolean prepareCropIntent(final Intent intent, final Uri picked) {
    final ClassProvider provider = (ClassProvider) AppContext.getService(ClassProvider.class);
    if (provider == null || provider.getTargetClass() == null) {
      Log2.logError("ImagePreference: no crop screen bound");
      return false;
    }
    final File output = new File(getContext().getFilesDir(),
                                 "crop_" + (hasKey() ? getKey() : "image") + ".jpg");
    intent.setClass(getContext(), provider.getTargetClass());
    intent.setData(picked);
    intent.putExtra(EXTRA_OUTPUT_URI, Uri.fromFile(output).toString());
    return true;
  }

  @Override
  public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    if (requestCode == galleryRequestCode) {
      if (resultCode == Activity.RESULT_OK && data != null) {
        handlePickResult(data);
      }
      return true;
    }
    if (requestCode == cropRequestCode) {
      if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
        applyPickedImage(data.getData().toString());
      }
      return true;
    }
    return false;
  }

  @Override
  public void onActivityDestroy() {
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
    dialog = null;
  }

  /* === The row: a thumbnail of the image === */

  @Override
  protected View onCreateView(final ViewGroup parent) {
    final View view = super.onCreateView(parent);
    final ViewGroup frame = (ViewGroup) view.findViewById(android.R.id.widget_frame);
    if (frame != null) {
      final ImageView image = new ImageView(getContext());
      image.setTag(THUMBNAIL_TAG);
      image.setScaleType(ImageView.ScaleType.CENTER_CROP);
      final int size = DensityUtils.dpToPx(48);
      frame.addView(image, new ViewGroup.LayoutParams(size, size));
      frame.setVisibility(View.VISIBLE);
    }
    return view;
  }

  @Override
  protected void onBindView(final View view) {
    super.onBindView(view);
    final ImageView image = (ImageView) view.findViewWithTag(THUMBNAIL_TAG);
    if (image != null) {
      image.setImageBitmap(thumbnail);
    }
    if (thumbnail == null && imageUri != null && !imageUri.startsWith(SLIDE_SHOW_URI) &&
        !imageUri.equals(loadingUri)) {
      loadingUri = imageUri;
      ImageLoader.getInstance().load(imageUri, this, null);
    }
  }

  @Override
  public void onImageLoaded(final String uri, final Bitmap bitmap, final Object tag) {
    if (bitmap == null) {
      return;
    }
    if (thumbnail == null && StringUtils.equal(uri, imageUri)) {
      thumbnail = bitmap;
      notifyChanged();
    } else {
      // Each load decodes afresh: nothing else holds a bitmap not kept here
      bitmap.recycle();
    }
  }
}
