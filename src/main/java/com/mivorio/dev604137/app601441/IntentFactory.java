package com.mivorio.dev604137.app601441;

import android.net.Uri;

import java.util.Locale;

/**
 * The URIs handed to other apps. The int parameters are kept as the callers pass them; the
 * results do not depend on them.
 */
public final class IntentFactory {

    public static Uri toTelUri(String number, int code) {
        return Uri.fromParts("tel", number, null);
    }

    public static Uri toSchemeUri(Uri uri, int code) {
        return uri;
    }

    /**
     * The URI with its scheme in lower case, for the browser.
     */
    public static Uri toIntentUri(Uri uri) {
        return uri.buildUpon().scheme(uri.getScheme().toLowerCase(Locale.US)).build();
    }
}
