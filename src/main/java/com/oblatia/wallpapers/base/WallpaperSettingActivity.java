package com.oblatia.wallpapers.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pelmetix.lib.preference.PreferenceTraversal;
import com.pelmetix.lib.preference.SharedPrefsListener;
import com.pelmetix.lib.utils.Platform;
import com.oblatia.wallpapers.utils.AppConfig;
import com.oblatia.wallpapers.utils.Orientation;
import com.oblatia.wallpapers.utils.WallpaperUtils;

import tiny.lib.billing.BillingManager;
import tiny.lib.misc.app.Injector;
import tiny.lib.misc.utils.EventBus;
import tiny.lib.misc.utils.EventListener;
import tiny.lib.misc.utils.Events;
import tiny.lib.misc.utils.IntentUtils;

import unnamed.Dimens;
import unnamed.GlConfigChooser;
import unnamed.GlContextFactory;
import unnamed.GlRenderHost;
import unnamed.GlSurfaceFactory;
import unnamed.InjectPreference;
import unnamed.RenderMode;
import unnamed.ViewIds;

/**
 * Base of the settings screen: a PreferenceActivity whose annotations name its layout, its
 * preferences file and screen, and the preferences it keeps in fields (see Injector). Above the
 * list it runs a live preview of the renderer from createRenderer(), with a button to the
 * full-screen preview. Each change goes to the preview and, through the config-changed broadcast,
 * to the running wallpaper. Activity results go to the preferences. Around it: the tips banner,
 * the rate dialog offered once when leaving after changes, the banner and interstitial ads, and
 * the billing and app-config listeners.
 */
public abstract class WallpaperSettingActivity extends PreferenceActivity
        implements Preference.OnPreferenceChangeListener, GlRenderHost, TipBannerListener, View.OnClickListener {

    private static final String PAUSE_EVENT = "pause.lwp.renderer";

    protected final Handler handler = new Handler(Looper.getMainLooper());

    protected final ChangeTracker changeTracker = new ChangeTracker();

    /**
     * The battery-saving row: the wallpaper's speed (frame rate).
     */
    @InjectPreference(value = "R.string.pref_speed")
    protected Preference prefBatterySaving;

    WallpaperRenderer renderer;
    View adContainer;
    AppConfig appInfo;
    /**
     * Runs when the shown interstitial closes.
     */
    Runnable pendingInterstitialTask;
    InterstitialAd interstitialAd;

    private GLSurfaceView glView;
    private int renderMode = RenderMode.CONTINUOUS;
    private TipBannerController tipBanner;
    private DialogFactory dialogFactory;
    private Dialog shownDialog;
    private boolean noticeShown;
    private BillingListener billingListener;
    private final BroadcastReceiver instanceReceiver = new InstanceChangeReceiver(this);
    private final EventListener appInfoListener = new AppInfoChangeListener(this);
    private final Runnable reloadTask = new ReloadTask(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appInfo = App.getUtilsService();
        // The layout first, so the preference screen binds to its list.
        Injector.injectContent(this);
        Injector.injectPreferences(this);
        setupPreferences();

        dialogFactory = new DialogFactory(this);
        tipBanner = new TipBannerController(this);
        tipBanner.setListener(this);
        tipBanner.setBarVisible(true);

        // The banner's container shows only once an ad has loaded.
        adContainer = findViewById(ViewIds.adContainer);
        adContainer.setVisibility(View.GONE);
        AdView banner = new AdView(this);
        banner.setAdUnitId(getBannerAdUnitId());
        banner.setAdListener(new AdVisibilityListener(this));
        ((ViewGroup) adContainer).addView(banner);
        banner.loadAd(buildAdRequest());
        createAndLoadInterstitial();

        glView = new GLSurfaceView(this);
        if (Platform.hasGles2) {
            glView.setEGLContextClientVersion(2);
        }
        WallpaperUtils.applyPixelFormat(glView.getHolder());
        ((ViewGroup) findViewById(ViewIds.previewContainer)).addView(glView, 0, Dimens.getInstance().fullScreenParams());
        // The factories and the config chooser must be set before setRenderer.
        GlSurfaceFactory surfaceFactory = new GlSurfaceFactory();
        GlContextFactory contextFactory = new GlContextFactory();
        glView.setEGLContextFactory(contextFactory);
        glView.setEGLWindowSurfaceFactory(surfaceFactory);
        glView.setEGLConfigChooser(new GlConfigChooser());
        glView.setOnTouchListener(new SettingTouchListener(this));
        renderer = createRenderer();
        renderer.init();
        renderer.setHost(this);
        surfaceFactory.setRenderer(renderer);
        contextFactory.setRenderer(renderer);
        glView.setRenderer(renderer);
        renderer.startRendering();
        handler.post(new RendererCenterTask(this));
        findViewById(ViewIds.fullScreen).setOnClickListener(this);

        registerReceiver(instanceReceiver, new IntentFilter(appInfo.getBroadcastAction()));
        EventBus.register(appInfoListener, AppConfig.CHANGED_ACTION);
        billingListener = new BillingListener(this, this);
        BillingManager.addObserver(billingListener);
        handler.post(new SettingsUpdateTask(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        glView.onResume();
        renderer.resumeFor(PauseReason.Full);
        tipBanner.startCycling();
    }

    @Override
    protected void onPause() {
        tipBanner.stopCycling();
        super.onPause();
        glView.onPause();
        renderer.pauseFor(PauseReason.Full);
    }

    @Override
    protected void onDestroy() {
        // Dismissing resumes the renderers paused for the dialog.
        if (shownDialog != null) {
            shownDialog.dismiss();
        }
        unregisterReceiver(instanceReceiver);
        EventBus.unregister(appInfoListener);
        BillingManager.removeObserver(billingListener);
        handler.removeCallbacksAndMessages(null);
        renderer.destroy();
        renderer = null;
        super.onDestroy();
    }

    /**
     * Runs once the preferences are loaded and injected.
     */
    protected void setupPreferences() {
    }

    protected abstract WallpaperRenderer createRenderer();

    protected abstract String getBannerAdUnitId();

    protected abstract String getInterstitialAdUnitId();

    /**
     * Sends the change to every other renderer (the wallpaper); restart reloads their textures.
     * A change listener runs before the new value is stored; the broadcast arrives after.
     */
    protected void applyChanges(boolean restart) {
        HbWallpaperService.notifyWallpapers(renderer != null ? renderer.instanceId : -1, restart);
    }

    /**
     * Shows config in the preview; null: the stored settings, once the change is stored.
     */
    protected void updatePreview(RendererConfigBase config) {
        if (config == null) {
            handler.removeCallbacks(reloadTask);
            handler.post(reloadTask);
        } else if (renderer != null) {
            renderer.setConfig(false, config);
        }
    }

    /**
     * The preview takes the stored settings.
     */
    void refreshPreview() {
        updatePreview(appInfo.createRendererConfig(false));
    }

    void applySettings() {
        refreshPreview();
    }

    /**
     * The rows that follow the preferences file read it again.
     */
    void updateUi() {
        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        for (Preference pref : PreferenceTraversal.traverse(this)) {
            if (pref instanceof SharedPrefsListener) {
                ((SharedPrefsListener) pref).applySharedPreferences(prefs);
            }
        }
    }

    /**
     * The preview goes back to the default render mode.
     */
    void resetRenderMode() {
        setRenderMode(RendererConfigBase.getDefaultRenderMode());
    }

    /**
     * A copy of the app under another package with nothing purchased can't be verified: the
     * notice closes the screen.
     */
    void updateState() {
        if (!noticeShown && appInfo.needsPurchase()) {
            noticeShown = true;
            dialogFactory.createFinishDialog(true).show();
        }
    }

    void refreshAppInfo() {
        appInfo = App.getUtilsService();
    }

    /**
     * Billing is ready: a purchased pack background may load in the preview now.
     */
    void refreshPurchases() {
        handler.post(new SettingsReloadTask(this, true));
    }

    /**
     * Another instance changed the settings.
     */
    void onOtherInstanceChanged() {
        handler.post(new SettingsRefreshTask(this));
    }

    /**
     * Leaving after changes offers the rate dialog once; it also offers to set the wallpaper.
     */
    @Override
    public void onBackPressed() {
        if (changeTracker.isChanged() && !dialogFactory.suppressed && shownDialog == null) {
            showDialog(dialogFactory.createRateDialog());
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The renderers pause while the dialog is up.
     */
    private void showDialog(Dialog dialog) {
        dialog.setOnDismissListener(new DialogDismissListener(this));
        shownDialog = dialog;
        Events.send(PAUSE_EVENT, Boolean.TRUE, PauseReason.Dialog);
        dialog.show();
    }

    void onDialogDismissed() {
        shownDialog = null;
        Events.send(PAUSE_EVENT, Boolean.FALSE, PauseReason.Dialog);
    }

    /**
     * The full-screen button opens the preview screen.
     */
    @Override
    public void onClick(View v) {
        startActivity(IntentUtils.create(WallpaperTestActivity.class));
    }

    @Override
    public void onTipClicked() {
        tipBanner.setBarVisible(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PreferenceTraversal.of(getPreferenceManager()).dispatchActivityResult(requestCode, resultCode, data);
    }

    /**
     * With an interstitial ready, it is shown first and the intent starts once it closes.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        InterstitialAd ad = interstitialAd;
        if (ad != null && ad.isLoaded()) {
            pendingInterstitialTask = new IntentDispatchTask(this, intent, requestCode);
            ad.show();
        } else {
            launchIntent(intent, requestCode);
        }
    }

    void launchIntent(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    static AdRequest buildAdRequest() {
        return new AdRequest();
    }

    /**
     * A new interstitial, loaded once the main thread is free; the pending task is dropped.
     */
    void createAndLoadInterstitial() {
        pendingInterstitialTask = null;
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getInterstitialAdUnitId());
        interstitialAd.setAdListener(new InterstitialAdListener(this));
        handler.post(new LoadAdTask(this));
    }

    // --- GlRenderHost of the preview

    @Override
    public boolean isPreview() {
        return true;
    }

    @Override
    public final int computeWidth(float scale, Orientation orientation) {
        return WallpaperUtils.computeWidth(renderer, scale, orientation, -1);
    }

    @Override
    public final int computeHeight() {
        return WallpaperUtils.computeHeight(renderer);
    }

    @Override
    public final void suspendContinuousRendering(int reason) {
        if (renderMode != RenderMode.CONTINUOUS && glView != null) {
            glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
    }

    @Override
    public final void requestRender() {
        GLSurfaceView glView = this.glView;
        if (glView != null && renderer != null) {
            // GLSurfaceView throws NullPointerException when it has no GL thread yet.
            try {
                glView.requestRender();
            } catch (NullPointerException e) {
            }
        }
    }

    @Override
    public final void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        if (renderMode == RenderMode.CONTINUOUS && glView != null) {
            glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }
    }

    @Override
    public final void queueEvent(Runnable task) {
        GLSurfaceView glView = this.glView;
        if (glView != null) {
            glView.queueEvent(task);
        }
    }

    @Override
    public final void performHapticFeedback(int feedbackConstant) {
        if (glView != null) {
            glView.performHapticFeedback(feedbackConstant, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
    }
}
