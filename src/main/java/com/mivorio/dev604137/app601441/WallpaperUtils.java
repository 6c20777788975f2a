package com.mivorio.dev604137.app601441;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

public final class WallpaperUtils {

    /**
     * The "set as" chooser (ACTION_ATTACH_DATA) takes wallpapers from Gingerbread on.
     */
    public static boolean isSetAsSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * True when a system wallpaper picker resolves.
     */
    public static boolean canPickWallpaper() {
        return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
    }

    /**
     * Opens the picker that canPickWallpaper found. It is the fallback for a chooser that no
     * activity took, so it must not be wrapped in a chooser itself.
     */
    public static void pickWallpaper(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
