package com.mivorio.dev604137.app601441;

import android.net.Uri;

public final class UriUtils {

    /**
     * The app's own links, mivorio://Screen/page.
     */
    public static boolean isCustomScheme(Uri uri) {
        return "mivorio".equals(uri.getScheme());
    }

    /**
     * The schemes that load in the WebView.
     */
    public static boolean isWebUri(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme);
    }

    public static String getSchemeSpecificPart(Uri uri) {
        return uri.getSchemeSpecificPart();
    }

    /**
     * The URL as a toast shows it, decoded.
     */
    public static String getDisplayUrl(Uri uri) {
        return Uri.decode(uri.toString());
    }

    public static String formatDisplayUrl(String url) {
        if (url.startsWith("http://")) {
            return url.substring("http://".length());
        }
        if (url.startsWith("https://")) {
            return url.substring("https://".length());
        }
        return url;
    }
}
