package com.mivorio.dev604137.app601441;

import android.app.Activity;
import android.widget.LinearLayout;

import com.mivorio.dev604137.app601441.ads.AdConfig;

import adnetwork.BannerView;

public final class AdLoader {

    /**
     * Created by MivorioApplication.onCreate.
     */
    static InterstitialHelper interstitialHelper;

    /**
     * Puts a banner for the placement into the layout, in place of what it held.
     */
    public static void loadBanner(Activity activity, LinearLayout layout, AdConfig.Placement placement) {
        layout.removeAllViews();
        layout.addView(new BannerView(activity, placement.name()));
    }

    /**
     * Loads the next interstitial, and the banner of the screen the last one was shown over.
     */
    public static void onInterstitialFinished() {
        interstitialHelper.loadAd();
        Activity activity = interstitialHelper.getActivity();
        if (activity instanceof MivorioActivity) {
            ((MivorioActivity) activity).onDelayedAdLoad();
        }
    }
}
