/*
 * Sets up the application and hands the native side its environment. onSetup binds the config
 * store, a crop activity provider and two log collectors. onInit loads the "jni" library and
 * passes the native side the SDK level, storage paths, screen density, a screen-size bucket and
 * the status bar height. External storage paths are deduplicated, sorted and pushed to native code
 * at startup and again from the media-mount receiver. Each configuration change is compared with a
 * parceled snapshot of the previous one, and an event fires only when the locale or font scale
 * differs.
 */
package com.oblatia.wallpapers.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Parcel;
import android.util.DisplayMetrics;

import com.pelmetix.lib.preference.ClassProvider;
import com.pelmetix.lib.utils.DensityUtils;
import com.pelmetix.lib.utils.DisplayUtils;
import com.pelmetix.lib.utils.Sdk;
import com.pelmetix.lib.utils.StorageUtils;
import com.oblatia.wallpapers.utils.AppConfig;
import com.oblatia.wallpapers.utils.ConfigDumper;
import com.oblatia.wallpapers.utils.NativeLogCollector;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import tiny.lib.misc.AppContext;
import tiny.lib.misc.ExApplication;
import tiny.lib.misc.utils.ConfigStore;
import tiny.lib.misc.utils.EventNotifier;
import tiny.lib.misc.utils.NativeLibs;
import tiny.lib.misc.utils.PrefsConfigStore;
import tiny.lib.misc.utils.ResourceUtils;

import unnamed.Log2;

public class App extends ExApplication {

    /**
     * Captured once, when the class is initialized, so it marks process start rather than the end
     * of onInit.
     */
    public static final long startTime = System.currentTimeMillis();
    public boolean debug = false;

    /**
     * Full class name plus ".cfg_changed", used as the event key passed to EventNotifier.fire in
     * onConfigurationChanged.
     */
    public static final String configChangedAction = App.class.getName() + ".cfg_changed";

    /**
     * Returns null when no context is bound or when the application context is not an App.
     */
    public static App getInstance() {
        Context ctx = AppContext.getContext();
        if (ctx != null) ctx = ctx.getApplicationContext();
        if (ctx != null && ctx instanceof App) return (App) ctx;
        return null;
    }
    
    /**
     * Writes the configuration to a Parcel and reads it back to get an independent object;
     * rewinding to position 0 is required so the read starts at the written data.
     */
    private static Configuration copyConfiguration(Configuration oldcfg) {
		Parcel temp = Parcel.obtain();
		oldcfg.writeToParcel(temp, 0);
		temp.setDataPosition(0);
		final Configuration ret = Configuration.CREATOR.createFromParcel(temp);
		temp.recycle();
		
		return ret;
    }
    
    @Override
    protected final void onSetup() {
    	super.onSetup();
    	Log2.init();

    	//setup config
    	AppContext.bind(ConfigStore.class,
    			          PrefsConfigStore.class);
    	AppContext.bindInstance(ClassProvider.class, new CropActivityProvider(this));

    	//setup logging
    	Log2.addCollector(NativeLogCollector.class);
    	Log2.addCollector(ConfigDumper.class);
    	
    }
    
    @Override
    protected final void onInit() {
        super.onInit();

        // Reads the "DEBUG" config value, falling back to the field's current value (false).
        debug = (Boolean) AppContext.getConfigValue("DEBUG", Boolean.valueOf(debug));
        
        NativeLibs.load("jni");
        final String appLibPath = StorageUtils.getLibraryPath();
        
        final Resources res = getResources();
        final DisplayMetrics dm = res.getDisplayMetrics();

        int screenLayout = -1;
        // Maps the framework size bits to ScreenSize constants minus one; an undefined or unknown
        // size falls back to the NORMAL bucket.
        switch (res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                screenLayout = ScreenSize.SMALL-1;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                screenLayout = ScreenSize.NORMAL-1;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                screenLayout = ScreenSize.LARGE-1;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                screenLayout = ScreenSize.XLARGE-1;
        	    break;
        	default:
        		screenLayout = ScreenSize.NORMAL-1;
        }
        
        final String cacheDirPath = this.getCacheDir().getAbsolutePath();
        final String filesDirPath = this.getFilesDir().getAbsolutePath();
        final String appDataDirPath =  StorageUtils.getAppDataDir().getAbsolutePath();
        // A relative path with no storage root, unlike the absolute paths above.
        final String appExtCachePath =  "Android/data/" + getPackageName() + "/cache";

        // Must follow NativeLibs.load, because a native method can only be called once its library
        // is loaded.
        nInitAppEnv(android.os.Build.VERSION.SDK_INT,
				    appLibPath,
				    cacheDirPath,
				    filesDirPath,
				    appDataDirPath,
				    appExtCachePath,
				    dm.densityDpi, screenLayout, 
                getStatusBarHeight());

       
    	this.updateExternalStorages();

        
        IntentFilter actionMediaMountedFilter = new IntentFilter(
                Intent.ACTION_MEDIA_MOUNTED);
        // Without a data scheme the filter would not match mount broadcasts, which carry a file:
        // URI.
        actionMediaMountedFilter.addDataScheme("file");
        registerReceiver(mediaMountReceiver, actionMediaMountedFilter);
        
        //initialize logger
        Log2.setLevel(50);

        // Baseline for the first onConfigurationChanged; without it the first call would treat
        // both locale and font scale as changed.
        lastConfiguration = copyConfiguration(this.getResources().getConfiguration());        
    }
    
    private BroadcastReceiver mediaMountReceiver = new MediaMountReceiver(this);

    public final void updateExternalStorages() {
    	final ArrayList<String> externalStorages = new ArrayList<String>();
    	final File[] extStorages = StorageUtils.getExternalStorages();
    	
    	// Several File entries can resolve to the same absolute path, and only the first
    	// occurrence is kept.
    	for (File currentStorage : extStorages) {
    		final String currentStoragePath = currentStorage.getAbsolutePath(); 
    		if (!externalStorages.contains(currentStoragePath)) {
    			externalStorages.add(currentStoragePath);
    		}
    	}

    	Collections.sort(externalStorages, storagePathComparator);
    	
    	final String[] newExternalStoragesArray = 
    			externalStorages.toArray(new String[externalStorages.size()]);

    	Log2.info("externalStorages is: %s", Arrays.toString(newExternalStoragesArray));

        // The native side receives the deduplicated, comparator-ordered paths.
        nUpdateAppEnv(newExternalStoragesArray);
    }

    // ordering of the external storage paths
    private Comparator storagePathComparator =  new LengthDescComparator(this);
    
    private native static void nInitAppEnv(int sdkVersion, String appLibPath, 
            String cacheDirPath,
            String filesDirPath,
            String appDataDirPath,
            String appExtCacheDirPath,
            int dpi,
            int screenSize,
            int statusBarHeight );
    
    private native static void nUpdateAppEnv(String[] externalStorages);    
    public native static void nReleaseThread();

	@Override
	public void onConfigurationChanged(Configuration config) {
		
		// Both flags treat a missing baseline as a change, so an event fires even before any
		// snapshot exists.
		final boolean langChanged = ((lastConfiguration == null) || !(lastConfiguration.locale.equals(config.locale)));
		// A tolerance avoids float noise: 1.0 against 1.15 differs by 0.15 and counts as a change,
		// while a difference of 0.000001 does not.
		final boolean fontScaleChanged = ((lastConfiguration == null) || ((Math.abs(lastConfiguration.fontScale - config.fontScale)) > 0.00001));
		
		super.onConfigurationChanged(config);
		
		if (langChanged || fontScaleChanged) {
			Log2.debug("onConfigurationChanged(%s => %s)", lastConfiguration, config);

			// Listeners receive the old and new configuration, in that order.
			EventNotifier.fire(configChangedAction, lastConfiguration, config);
			
		}
		// Updated on every call, not only when an event fired, so each comparison is against the
		// latest configuration.
		lastConfiguration = copyConfiguration(config);		
	}

	private Configuration lastConfiguration;
	
    /**
     * -1 means not yet computed; getStatusBarHeight replaces it with 0 or a pixel height.
     */
    private static int statusBarHeight = -1;

    /**
     * Must stay sorted ascending, because Arrays.binarySearch gives undefined results on unsorted
     * input.
     */
    private final static int[] knownScreenHeights =  { 240, 320, 480, 540, 600, 640, 720, 768, 
                                800, 854, 864, 900, 960, 1024, 1050, 1080, 1152, 
                                1200, 1280, 1360, 1366, 1400, 1440, 1504, 1680, 1920,
                                2464 };
	
    /**
     * Computed once under the class lock. Before Gingerbread, isXLarge stays false, so a height is
     * always looked up. On xlarge screens, a height is looked up only if the screen height is in
     * knownScreenHeights: 1280 is found, while 1234 is not and yields 0.
     */
    private static int getStatusBarHeight() {
        if (statusBarHeight<0) {
            synchronized(App.class) {
                if (statusBarHeight<0) {
                    boolean isXLarge = false;
                    if (Sdk.hasGingerbread) {
                        isXLarge = ((AppContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
                    }

                    boolean needStatusBarHeight = !isXLarge;

                    if (!needStatusBarHeight) { // xlarge screens: only when the screen height is a known one
                        final Point screenSize = DisplayUtils.getScreenSize(); // check is it known
                        final int screenHeight =  screenSize.y;
                        needStatusBarHeight = Arrays.binarySearch(knownScreenHeights, screenHeight) >= 0;
                    }

                    if (needStatusBarHeight) { 
                        // An id of 0 means the internal dimension was not found, so a fixed 25 dp
                        // converted to pixels is used instead.
                        final int resid = ResourceUtils.getInternalId("com.android.internal.R.dimen.status_bar_height");

                        if (resid != 0) {
                            statusBarHeight = AppContext.getResources().getDimensionPixelSize(resid);
                        } else {
                            statusBarHeight = DensityUtils.dpToPx(25); //default status bar height in dp
                        }
                    } else {
                        statusBarHeight = 0;
                    }
                }
            }            
        }
        
        return statusBarHeight;
    }
    
    //--- utils 

    private static AppConfig utilsInstance;
    
    /**
     * The result is cached only if it is non-null; a null lookup is retried on the next call.
     */
    public static AppConfig getUtilsService() {
    	if (utilsInstance == null) {
    		utilsInstance =  (AppConfig) AppContext.getService(AppConfig.class);
    	}
    	return utilsInstance;
    }

}
