/*
 * Base for per-app configuration. Subclasses supply names, actions, the store link, settings and
 * the renderer config, while this class works out the package version, whether this is the main
 * package and whether a purchase is needed. Billing state is cached in premium and kept up to date
 * by a BillingStateListener, which sends CHANGED_ACTION through notifyChanged when that state
 * changes.
 */
package com.oblatia.wallpapers.utils;

import android.content.pm.PackageManager;

import com.oblatia.wallpapers.base.App;
import com.oblatia.wallpapers.base.RendererConfigBase;

import tiny.lib.billing.BillingManager;
import tiny.lib.misc.LibContext;
import tiny.lib.misc.utils.AppPreferences;
import tiny.lib.misc.utils.Events;
import tiny.lib.misc.utils.Preferences;

import unnamed.AccuWeatherProvider;
import unnamed.BillingObserver;

public abstract class AppConfig {

    /**
     * Built from the class name, so the event name is the same for every subclass.
     */
    public final static String CHANGED_ACTION = AppConfig.class.getName() + ".changed";
    public final int versionCode;

    public AppConfig() {
        int v;
        try {
            // If the package is not found, the version is -1.
            v = LibContext.getPackageManager().getPackageInfo(LibContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException exception) {
            v = -1;
        }
        versionCode = v;
        // getPackageName2 is called here in the base constructor, before any subclass constructor
        // body has run.
        mainPackage = LibContext.getContext().getPackageName().equals(getPackageName2());
    }

    protected static void notifyChanged() {
        Events.send(CHANGED_ACTION);
    }

    public static boolean isDebug() {
        AppConfig config = App.getUtilsService();
        // False when no utils service is available yet.
        return config != null && config.isTestBuild();
    }

    public static Class getConfigClass() {
        return AccuWeatherProvider.class;
    }

    public final boolean isMainPackage() {
        return mainPackage;
    }

    public final boolean needsPurchase() {
        // The observer is registered at most once, because billingChecked is set on the first call
        // that finds premium unknown.
        if (!billingChecked && !billingChecked) {
            if (premium == null) {
                BillingManager.addObserver(billingListener);
                // Until billing is restored, premium stays null and only the listener can fill it
                // in.
                if (BillingManager.isRestored())
                    premium = BillingManager.hasPendingPurchase();
                billingChecked = true;
            }
        }
        // True only when billing is known not to be premium and this is not the main package; for
        // example, premium null gives false, and premium false with mainPackage false gives true.
        return !(premium == null || premium ||  mainPackage);
    }

    public String getTitle() {
        return getAppName();
    }

    public abstract String getAppName();

    public abstract String getServiceLabel();

    public abstract boolean isTestBuild();

    /**
     * The broadcast that makes renderers reload their settings (HbWallpaperService.notifyWallpapers).
     */
    public abstract String getConfigChangedAction();

    public String getSettingsChangedAction() {
        return getConfigChangedAction();
    }

    public String getBroadcastAction() {
        return getConfigChangedAction();
    }

    /**
     * The app-wide preferences (speed, location, last fix...), over the settings file.
     */
    public AppPreferences getPreferences() {
        // Each call builds a new wrapper over the settings' shared preferences.
        return new AppPreferences(getSettings().getSharedPreferences());
    }

    public void updateExternalStorages() {
        App.getInstance().updateExternalStorages();
    }

    public abstract String getStoreUrl();

    public boolean isLiteVersion() {
        // Defaults to the free flag unless a subclass tells the two apart.
        return isFreeVersion();
    }

    public abstract boolean isFreeVersion();

    public abstract boolean supportsLiveBackground();

    public abstract Preferences getSettings();

    public abstract String getDataDirectory();

    public abstract RendererConfigBase createRendererConfig(boolean liveRenderer);

    public abstract String getPackageName2();

    /**
     * Null means the billing state is not known yet; BillingStateListener writes it, which is why
     * it is package-private.
     */
    Boolean premium;
    private BillingObserver billingListener = new BillingStateListener(this);
    private boolean mainPackage;

    private boolean billingChecked;
    String brandName = "Example+Studio";
}
