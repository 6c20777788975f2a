package com.mivorio.dev604137.app601441;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class IntentUtils {

    public static boolean isWallpaperDisabled() {
        return MivorioApplication.getInstance().getResources().getBoolean(R.bool.wallpaper_disabled);
    }

    public static boolean isAmazonBuild() {
        return MivorioApplication.getInstance().getResources().getBoolean(R.bool.amazon_build);
    }

    public static boolean isAlternateStoreBuild() {
        return MivorioApplication.getInstance().getResources().getBoolean(R.bool.alternate_store_build);
    }

    /**
     * Views the uri; when no app takes it, the fallback.
     */
    public static void openUri(Context context, String uri, String fallbackUri) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUri)));
        }
    }

    /**
     * The Amazon Appstore path for a Google Play sublink, or "" when it has none.
     */
    public static String toAmazonPath(String sublink) {
        if (sublink.startsWith("details?id=")) {
            return "android?p=" + sublink.substring("details?id=".length());
        }
        if (sublink.startsWith("developer?id=")) {
            return "android?s=" + sublink.substring("developer?id=".length());
        }
        if (sublink.startsWith("search?q=")) {
            return "android?s=" + sublink.substring("search?q=".length());
        }
        return "";
    }

    /**
     * The alternate store's link for the sublink, or "" when this build names no such store.
     */
    public static String getAlternateStoreLink(Context context, String sublink) {
        String format = context.getString(R.string.alternate_store_link);
        return format.length() == 0 ? "" : String.format(format, sublink);
    }

    /**
     * Views the url in a new task; throws ActivityNotFoundException when no app takes it.
     */
    public static void openWithFallback(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static Intent createExternalIntent(Uri uri, String scheme) {
        if ("sms".equals(scheme) || "smsto".equals(scheme)) {
            return new Intent(Intent.ACTION_SENDTO, uri);
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Opens a mivorio://Screen/page link: the app's Screen, with /page as its NAVIGATION_PAGE.
     * False when there is no such screen or it can't start.
     */
    public static boolean tryOpenUri(Context context, Uri uri) {
        try {
            Class<?> screen = Class.forName("com.mivorio.dev604137.app601441." + uri.getHost());
            if (!Activity.class.isAssignableFrom(screen)) {
                return false;
            }
            Intent intent = new Intent(context, screen);
            intent.putExtra("com.mivorio.dev604137.app601441.NAVIGATION_PAGE", uri.getPath());
            context.startActivity(intent);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
