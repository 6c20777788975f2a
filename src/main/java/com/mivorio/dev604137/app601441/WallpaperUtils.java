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

    public static void pickWallpaper(Activity activity) {
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), activity.getString(R.string.set_as_chooser_title)));
    }
}
