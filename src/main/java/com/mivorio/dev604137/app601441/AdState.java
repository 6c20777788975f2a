package com.mivorio.dev604137.app601441;

/**
 * When InterstitialHelperBase runs the action that waits on an interstitial (getAdState()).
 */
public final class AdState {
    public static final int RUN_BEFORE_SHOW = 0;
    public static final int RUN_AFTER_SHOW = 1;
    public static final int RUN_ON_CLOSE = 2;
    public static final int RUN_ON_CLOSE_OR_DISMISS = 3;
}
