package com.mivorio.dev604137.app601441;

import android.app.Activity;
import android.content.pm.PackageManager;

public final class StyleResolver {

    /**
     * The activity's theme resource id from the manifest: its own, else the application's.
     */
    public static int resolveThemeId(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return activity.getApplicationInfo().theme;
        }
    }
}
