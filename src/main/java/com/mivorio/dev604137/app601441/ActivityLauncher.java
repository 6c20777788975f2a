package com.mivorio.dev604137.app601441;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher {

    /**
     * Opens the intent's screen once the interstitial shown over the activity is closed or
     * dismissed, or at once when none is loaded.
     */
    public static void launch(final Activity activity, final Intent intent) {
        AdLoader.interstitialHelper.setActivity(activity);
        AdLoader.interstitialHelper.showInterstitial(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }
}
