/*
 * Base for interstitial ad helpers that runs a caller's action at a point in the ad's life chosen
 * by getAdState. showInterstitial stores the action, runs it first for RUN_BEFORE_SHOW, then tries
 * the ad. It runs the action right after when no ad showed or for RUN_AFTER_SHOW; otherwise
 * onAdClosed and onAdDismissed run it for the RUN_ON_CLOSE states. Each of these paths reports
 * AdLoader.onInterstitialFinished.
 */
package com.mivorio.dev604137.app601441;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {

    /**
     * Static, so every helper shares this audio state; the receiver below writes currentAudioItem
     * and clears audioPending.
     */
    static AudioItem currentAudioItem;
    static boolean audioPending = false;
    static AudioServiceReceiver audioReceiver;
    static Context appContext;
    /**
     * Replaced by each showInterstitial call, including any action not yet run.
     */
    private Runnable pendingAction;
    boolean adsEnabled = true;

    protected abstract boolean isShowing();

    protected abstract  void loadAd();

    protected abstract boolean isLoading();

    public final boolean showInterstitial(Runnable onDismissed) {
        this.pendingAction = onDismissed;
        if (getAdState() == AdState.RUN_BEFORE_SHOW) {
            runPendingAction();
            AdLoader.onInterstitialFinished();
        }

        boolean shown = tryShowAd();
        if (!shown || getAdState() == AdState.RUN_AFTER_SHOW) {
            runPendingAction();
            AdLoader.onInterstitialFinished();
        }
        return shown;
    }

    protected abstract  int getAdState();

    protected abstract boolean showAd(Activity activity);

    protected abstract boolean tryShowAd();

    protected final void onAdClosed() {
        if (getAdState() == AdState.RUN_ON_CLOSE || getAdState() == AdState.RUN_ON_CLOSE_OR_DISMISS) {
            runPendingAction();
        }


        AdLoader.onInterstitialFinished();
    }

    protected final void onAdDismissed() {
        if (getAdState() == AdState.RUN_ON_CLOSE_OR_DISMISS) {
            runPendingAction();
        }


        AdLoader.onInterstitialFinished();
    }

    protected void onAdOpened() {


    }

    /**
     * For a Paused playback state with audioPending set, it stores the item from the intent and
     * clears the flag; every other state is ignored. valueOf throws when the state string matches
     * no PlaybackState.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                String action = intent.getAction();
                if ("".equals(action)) {
                    String state = intent.getStringExtra("");
                    AudioPlayer.PlaybackState playbackState = AudioPlayer.PlaybackState.valueOf(state);

                    switch (playbackState) {
                        case Preparing:
                            // fall through
                        case Stopped:
                            // fall through
                        case Playing:
                            // break out of case block
                            break;
                        case Paused:
                            if (audioPending) {
                                currentAudioItem = intent.getParcelableExtra("");
                                audioPending = false;
                            }

                            break;
                    }
                }
            }
        }
    }

    /**
     * Clearing after the run keeps an action from firing twice. For example, with RUN_BEFORE_SHOW
     * and no ad shown, the second runPendingAction in showInterstitial finds nothing left to run.
     */
    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }
}
