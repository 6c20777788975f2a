package com.mivorio.dev604137.app601441;

import android.app.Application;

public class MivorioApplication extends Application {

    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // One interstitial helper per app start; it loads the first ad at once.
        AdLoader.interstitialHelper = new InterstitialHelper(this);
    }
}
