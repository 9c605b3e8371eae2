/*
 * Static helpers for a wallpaper service. They read and cache EGL color depth to pick a surface
 * pixel format, size the wallpaper surface from the renderer or screen, open the system wallpaper
 * chooser and name EGL error codes. EGL info is read on a worker thread through EglChooseTask and
 * cached in cachedEglInfo. That info becomes a cached PixelFormat, which applyPixelFormat sets on
 * a SurfaceHolder. Both caches are filled under the class lock.
 */
package com.oblatia.wallpapers.utils;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.pelmetix.lib.utils.DisplayUtils;
import com.oblatia.wallpapers.base.App;
import com.oblatia.wallpapers.base.HbWallpaperService;
import com.oblatia.wallpapers.base.WallpaperRenderer;

import java.util.HashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import tiny.lib.misc.AppContext;
import tiny.lib.misc.ContextUtils;
import tiny.lib.misc.utils.IntentUtils;

import unnamed.DefaultEglConfigChooser;
import unnamed.Integers;
import unnamed.Log2;
import unnamed.ResultHolder;
import unnamed.Strings;

public class WallpaperUtils {
	/**
	 * Stays null while reading fails, so the next caller queries again.
	 */
	private static EglInfo cachedEglInfo;

	/**
	 * Width multipliers per Orientation for getScaleFactor; an orientation without an entry gets
	 * 1.
	 */
	private static final HashMap scaleFactors = new HashMap();
	/**
	 * Holds a PixelFormat constant, or 0 when unknown; volatile for the double-checked lock in
	 * getPixelFormat.
	 */
	private static volatile Integer cachedPixelFormat = null;
	/**
	 * Below API 11 getPixelFormat stores 0, so no format is applied.
	 */
	public static final boolean isOldSdk = Build.VERSION.SDK_INT < 11;
    /**
     * One-slot output array reused by every getEglAttrib call.
     */
    private static int[] eglValueBuffer = new int[1];

    static {
		// Universal and Landscape share 1.5 and Portrait gets 2, the same values computeWidth uses
		// as landscape and portrait defaults.
		scaleFactors.put(Orientation.Universal, 1.5f);
		scaleFactors.put(Orientation.Portrait, 2.0f);
		scaleFactors.put(Orientation.Landscape, 1.5f);
	}

    /**
     * Opens the default EGL display, asks the chooser for a config and sums its red, green and
     * blue bit sizes. For an 8-8-8-8 config the result is color 24 and alpha 8. It returns null
     * when the display cannot be obtained or initialized.
     */
    static EglInfo readEglInfo(GLSurfaceView.EGLConfigChooser eglConfigChooser){
        int colorSize = 0;
        int alphaSize = 0;
        EglInfo res = null;

        final EGL10 egl = (EGL10) EGLContext.getEGL();
        final EGLDisplay eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        if (eglDisplay == EGL10.EGL_NO_DISPLAY) {
            /*
            cannot obtain display
             */
        } else {
            final int[] version = new int[2];
            if (!egl.eglInitialize(eglDisplay, version)) {
                /*
                * cannot initialize
                */
            } else {

                // A null config makes every attribute read 0, giving an EglInfo of 0 and 0 rather
                // than null.
                final EGLConfig config = eglConfigChooser.chooseConfig(egl, eglDisplay);

                int red = getEglAttrib(egl, eglDisplay, config, EGL10.EGL_RED_SIZE),
                        green = getEglAttrib(egl, eglDisplay, config, EGL10.EGL_GREEN_SIZE),
                        blue = getEglAttrib(egl, eglDisplay, config, EGL10.EGL_BLUE_SIZE);

                alphaSize = getEglAttrib(egl, eglDisplay, config, EGL10.EGL_ALPHA_SIZE);

                colorSize = red + green + blue;

                res = new EglInfo(colorSize, alphaSize);

                egl.eglTerminate(eglDisplay);
            }

        }

        return res;
	}
	
	/**
	 * A null or unmapped orientation gives 1.
	 */
	public static float getScaleFactor(Orientation orientation) {
		final Float factor = (Float) scaleFactors.get(orientation);
		if (factor == null) {
			return 1;
		}
		return factor;
	}

	
	/**
	 * Width is the virtual width times a factor: 1.5 in landscape, 2 in portrait. With a positive
	 * scale and a non-Universal orientation, the factor becomes maxHeight times scale over width,
	 * at least 1. E.g. 1000 by 2000, scale 1.5, no maxHeight: 2000·1.5/1000 = 3, giving 3000.
	 */
	public static int computeWidth(WallpaperRenderer renderer, float scale, Orientation defaultOrientation, int maxHeight) {
		int virtualWidth = 0;
		int virtualHeight = 0;
		if (renderer != null) {
			virtualWidth = renderer.getVirtualWidth();
			virtualHeight = renderer.getVirtualHeight();
		}
		
		// A null renderer or a non-positive size falls back to the screen size.
		if(virtualWidth <= 0 || virtualHeight <= 0){
			final Point screenSize = DisplayUtils.getScreenSize();
			virtualWidth = screenSize.x;
			virtualHeight = screenSize.y;
		}

		final boolean landscape = virtualWidth > virtualHeight;
		float doubleWidth;
		if (landscape) {
			doubleWidth = 1.5f;
		} else {
			doubleWidth = 2;
		}
		
		if (scale > 0) {
			final int orientationId;
			if(defaultOrientation != null){
				orientationId = defaultOrientation.ordinal();
			}else{
				// Without a given orientation, the stored preference decides, read again on each
				// call.
				orientationId = App.getUtilsService().getSettings().getInt(Strings.pref_orientation, Integers.default_orientation);
			}
			final Orientation viewOrientation = Orientation.fromOrdinal(orientationId);
			if (viewOrientation != Orientation.Universal) {
				if(maxHeight <= 0){
					maxHeight = virtualHeight;
				}
				doubleWidth = maxHeight * scale / virtualWidth;
				// Clamped so the result never drops below the virtual width.
				if (doubleWidth < 1) {
					doubleWidth = 1;
				}
			}
		}

		return (int) (virtualWidth * doubleWidth);
	}

	/**
	 * Uses the same screen fallback as computeWidth, so both agree on the virtual size.
	 */
	public static int computeHeight(WallpaperRenderer renderer) {
		int virtualWidth = 0;
		int virtualHeight = 0;
		if (renderer != null) {
			virtualWidth = renderer.getVirtualWidth();
			virtualHeight = renderer.getVirtualHeight();
		}
		
		if(virtualWidth <= 0 || virtualHeight <= 0){
			final Point screenSize = DisplayUtils.getScreenSize();
			virtualWidth = screenSize.x;
			virtualHeight = screenSize.y;
		}

		return virtualHeight;
	}


    /**
     * A null argument or a failed query gives 0 instead of an error.
     */
    private static int getEglAttrib(final EGL10 egl, final EGLDisplay eglDisplay, final EGLConfig config, final int attributeId) {
        int res;
        if(config == null || egl == null || eglDisplay == null){
            res = 0;
        }else if(!egl.eglGetConfigAttrib(eglDisplay, config, attributeId, eglValueBuffer)){
            res = 0;
        }else{
			res = eglValueBuffer[0];
		}
		return res;
    }
	
	/**
	 * Decided once per process by double-checked locking. 24 or more color bits select
	 * TRANSLUCENT, fewer select RGB_565, and an old SDK or missing EGL info stores 0. The first
	 * caller blocks on the EGL worker while holding the class lock.
	 */
	private static int getPixelFormat() {
		if (cachedPixelFormat == null) {
			synchronized (WallpaperUtils.class) {
				if (cachedPixelFormat == null) {
					final EglInfo eglInfo = queryEglInfo();
					String colorModeText;
					if(!isOldSdk && eglInfo != null){
						if(eglInfo.colorSize >= 24){
							colorModeText = "TRANSLUCENT";
				            cachedPixelFormat = PixelFormat.TRANSLUCENT;
						}else{
							colorModeText = "RGB_565";
				            cachedPixelFormat = PixelFormat.RGB_565;
                        }
					}else{
						colorModeText = "UNKNOWN";
						cachedPixelFormat = 0;
					}
					Log2.debug("EGL color size is %s => %s", eglInfo, colorModeText);
				}
			}
		}
		return cachedPixelFormat;
	}
	
	/**
	 * Every caller holds the class lock, so at most one EGL worker thread runs at a time.
	 */
	private static EglInfo queryEglInfo(){
		if(cachedEglInfo == null){
			cachedEglInfo = chooseEglInfo(new DefaultEglConfigChooser());
		}
		return cachedEglInfo;
	}

	public static EglInfo getEglInfo(){
		final EglInfo res;
		// Fast path skips the lock once the info is cached.
		if(cachedEglInfo == null){
			synchronized (WallpaperUtils.class) {
				res = queryEglInfo();
			}
		}else{
			res = cachedEglInfo;
		}
		return res;
	}

    /**
     * Sets the pixel format matching the EGL color size, if it is known.
     */
    public static void applyPixelFormat(final SurfaceHolder holder) {
        final int colorFormat = getPixelFormat();
        // 0 leaves the holder's format as it was.
        if (colorFormat != 0) {
            holder.setFormat(colorFormat);
        }
    }

    /**
     * From API 16, opens the system preview for this app's HbWallpaperService, but only if the
     * intent resolves and the component is enabled. It returns true only when starting the
     * activity did not throw. Any exception is logged and yields false.
     */
    private static boolean tryChangeLiveWallpaper(final Activity context) {
        boolean res = false;
        if(Build.VERSION.SDK_INT >= 16){
            Intent intent = null;
            try{
                intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                if(!IntentUtils.isResolvable(intent)){
                    // check exists
                }else if(!ContextUtils.isComponentEnabled(HbWallpaperService.class)){
                    // check enabled
                } else{
                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(
                            ContextUtils.getPackageName(), ContextUtils.getComponentClassName(HbWallpaperService.class))
                    );
                    // Without an activity the intent starts in a new task from the application
                    // context.
                    if(null == context){
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ContextUtils.startActivity(intent);
                    }else{
                        context.startActivity(intent);
                    }
                    res = true;
                }
            }catch(Exception e){
                Log2.error("LWP change failed", e);
            }
        }
        return res;
    }

    /**
     * When the direct preview is not possible, shows the generic chooser plus a long centered
     * toast. The toast's HTML hint includes the app's data directory.
     */
    public static void openWallpaperChooser(final Activity context) {
        if(!tryChangeLiveWallpaper(context)){
            IntentUtils.showWallpaperChooser(context);
            final String loc = App.getUtilsService().getDataDirectory();
            // Without an activity the hint goes through the application context.
            final Context hintContext = context != null ? context : AppContext.getContext();

            final Toast longToast = Toast.makeText(hintContext, Html.fromHtml(hintContext.getString(Strings.live_wallpaper_hint, loc)), Toast.LENGTH_LONG);
            longToast.setGravity(Gravity.CENTER, 0,0);
            longToast.show();
		}
	}
	
	/**
	 * Returns the larger of two sizes. One is 1.5 times the screen's x in landscape or y
	 * otherwise. The other is a multiple of DisplayUtils.getBaseSize(false).
	 */
	public static int computeSurfaceSize(final boolean atLeastFullSize) {
		final boolean landscape = DisplayUtils.isLandscape();
		final Point screenSize = DisplayUtils.getScreenSize();
		final int sizeFactor;
		if(landscape){
			sizeFactor = screenSize.x;
		}else{
			sizeFactor = screenSize.y;
		}
		final int renderSurfaceMinSize = (int)(sizeFactor * 1.5f);

		final int baseSize = DisplayUtils.getBaseSize(false);
        final boolean useRealSize = DisplayUtils.isRealSizeAvailable();
		final int floatingSize;
		if(useRealSize && !atLeastFullSize){
			// Integer division runs before the 1.7 multiply: base 1000 gives 16000/9 = 1777, then
			// 3020.
			floatingSize = (int)(baseSize * 16/9 * 1.7);
		}else{
			floatingSize = (int) (baseSize * 2.5);
		}

		return Math.max(floatingSize, renderSurfaceMinSize);
	}

    /**
     * Reads the EGL info on a separate thread and waits for it to finish.
     */
    private static EglInfo chooseEglInfo(final GLSurfaceView.EGLConfigChooser eglConfigChooser) {
        final Object lock = new Object();

        final ResultHolder eglInfo = new ResultHolder((byte) 0);

        final Thread eglFetchThread = new Thread(new EglChooseTask(lock, eglInfo, eglConfigChooser));
        // The worker must take this lock to notify, and this thread holds it until wait releases
        // it, so the start cannot race ahead of the wait. An interrupt ends the wait early and
        // returns whatever the holder has.
        synchronized(lock){
            eglFetchThread.start();
            try {
                lock.wait();
            } catch (InterruptedException ignored) {

            }
        }
        return (EglInfo) eglInfo.get();
    }


	/**
	 * @return	error string representation
	 */
	public static String eglErrorName(final int errorCode){
        final String errorName;
		switch (errorCode) {
			case EGL10.EGL_SUCCESS:
				errorName = "EGL_SUCCESS";
				break;
			case EGL10.EGL_NOT_INITIALIZED:
				errorName = "EGL_NOT_INITIALIZED";
				break;
			case EGL10.EGL_BAD_ACCESS:
				errorName = "EGL_BAD_ACCESS";
				break;
			case EGL10.EGL_BAD_ALLOC:
				errorName = "EGL_BAD_ALLOC";
				break;
			case EGL10.EGL_BAD_ATTRIBUTE:
				errorName = "EGL_BAD_ATTRIBUTE";
				break;
			case EGL10.EGL_BAD_CONFIG:
				errorName = "EGL_BAD_CONFIG";
				break;
			case EGL10.EGL_BAD_CONTEXT:
				errorName = "EGL_BAD_CONTEXT";
				break;
			case EGL10.EGL_BAD_CURRENT_SURFACE:
				errorName = "EGL_BAD_CURRENT_SURFACE";
				break;
			case EGL10.EGL_BAD_DISPLAY:
				errorName = "EGL_BAD_DISPLAY";
				break;
			case EGL10.EGL_BAD_MATCH:
				errorName = "EGL_BAD_MATCH";
				break;
			case EGL10.EGL_BAD_NATIVE_PIXMAP:
				errorName = "EGL_BAD_NATIVE_PIXMAP";
				break;
			case EGL10.EGL_BAD_NATIVE_WINDOW:
				errorName = "EGL_BAD_NATIVE_WINDOW";
				break;
			case EGL10.EGL_BAD_PARAMETER:
				errorName = "EGL_BAD_PARAMETER";
				break;
			case EGL10.EGL_BAD_SURFACE:
				errorName = "EGL_BAD_SURFACE";
				break;
			case EGL11.EGL_CONTEXT_LOST:
				errorName = "EGL_CONTEXT_LOST";
				break;
			default:
				// Unlisted codes print as eight uppercase hex digits, e.g. 0x1234 gives 00001234.
				errorName = String.format("%08X", errorCode);
				break;
		}
		return errorName;
	}
}
