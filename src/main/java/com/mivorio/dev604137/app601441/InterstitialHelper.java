/*
 * Drives the app's interstitial: the base class decides when the waiting action runs, while this
 * subclass loads, shows and reports the ad network's InterstitialAd and forwards its open, close
 * and dismiss callbacks to the base. The activity to show over is held as a weak reference that
 * setActivity sets before each show. The audio receiver is registered on the application context.
 */
package com.mivorio.dev604137.app601441;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;

import adnetwork.InterstitialAd;

/**
 * The app's interstitial, through the ad network's InterstitialAd.
 */
public class InterstitialHelper extends InterstitialHelperBase implements InterstitialAd.Listener {

    private final InterstitialAd interstitialAd;
    /**
     * Empty until setActivity is called, so tryShowAd answers false before then.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);

    /**
     * Uses the application context, so this app-lifetime helper and its receiver hold no activity;
     * the first ad load starts here.
     */
    public InterstitialHelper(Context context) {
        appContext = context.getApplicationContext();
        audioReceiver = new AudioServiceReceiver();
        appContext.registerReceiver(audioReceiver, new IntentFilter(""));
        interstitialAd = new InterstitialAd(appContext);
        loadAd();
    }

    /**
     * The activity the next interstitial is shown over.
     */
    void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    Activity getActivity() {
        return activityRef.get();
    }

    @Override
    protected boolean isShowing() {
        return interstitialAd.isShowing();
    }

    @Override
    protected void loadAd() {
        // A load already done or in progress is not repeated, so calling this after every
        // interstitial starts at most one load.
        if (!interstitialAd.isLoaded() && !interstitialAd.isLoading()) {
            interstitialAd.load();
        }
    }

    @Override
    protected boolean isLoading() {
        return interstitialAd.isLoading();
    }

    @Override
    protected int getAdState() {
        return AdState.RUN_ON_CLOSE_OR_DISMISS;
    }

    @Override
    protected boolean showAd(Activity activity) {
        return interstitialAd.show(activity, this);
    }

    @Override
    protected boolean tryShowAd() {
        // The conditions short-circuit: showAd is reached only with ads enabled, a live activity,
        // a loaded ad and none already showing.
        Activity activity = getActivity();
        return adsEnabled && activity != null && interstitialAd.isLoaded() && !isShowing() && showAd(activity);
    }

    @Override
    public void onOpened() {
        onAdOpened();
    }

    @Override
    public void onClosed() {
        onAdClosed();
    }

    @Override
    public void onDismissed() {
        onAdDismissed();
    }
}
