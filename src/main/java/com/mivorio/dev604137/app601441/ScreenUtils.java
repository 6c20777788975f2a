/*
 * Reads the screen's size class and its width in dp from the context's current configuration.
 */
package com.mivorio.dev604137.app601441;

import android.content.Context;
import android.content.res.Configuration;

public final class ScreenUtils {

    public static boolean isLargeScreen(Context context) {
        // Masks out the size bits; large and xlarge both count, because their values are higher.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getScreenWidthDp(Context context) {
        return context.getResources().getConfiguration().screenWidthDp;
    }
}
