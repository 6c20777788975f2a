/*
 * Hosts a WebView that shows one of three things: a bundled asset page named by an intent extra, a
 * restored session, or a start URL from resources. onCreate configures the WebView and attaches
 * two clients. ChromeClient grows database quotas and routes geolocation prompts through runtime
 * permissions. NavigationClient hands non-web schemes to other apps and tracks lastUrl for
 * handling about:blank. Page start and finish toggle pageLoading and the refresh action view, and
 * a geolocation prompt parks its callback and origin in fields until the permission result or the
 * rationale dialog settles it.
 */
package com.mivorio.dev604137.app601441;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mivorio.dev604137.app601441.ads.AdConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Custompage668572 extends MivorioActivity {

    /**
     * Requested together under request code 1, which onRequestPermissionsResult matches to finish
     * a pending geolocation prompt.
     */
    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Used only by isParentReachable to check the current theme.
     */
    private static MivorioActivity.ActivityHelper navHelper = new MivorioActivity.ActivityHelper();
    WebView webView;
    MenuItem refreshItem;
    /**
     * -1 means not yet resolved; onCreate fills it from StyleResolver only in that case.
     */
    int themeId = -1;
    private int pendingIndex = -1;

    /**
     * When true, the native-handler branch of handleUrl returns on every path, so the asset and
     * about:blank branches after it are reached only when this is false; when false, sms and smsto
     * go through openExternalUri instead.
     */
    private boolean useNativeHandlers = true;
    /**
     * Set by onPageStarted and cleared by onPageFinished, so a menu built mid-load can show the
     * indicator at once.
     */
    private boolean pageLoading = false;
    /**
     * When false, onCreate leaves WebView geolocation off and ChromeClient denies every prompt
     * without asking for permissions.
     */
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * Holds the WebView's pending geolocation answer between the prompt and the permission result;
     * onRequestPermissionsResult clears both fields after answering.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    /**
     * Calls a public no-argument WebView method by name through reflection; a missing method or a
     * failure inside the call is swallowed, so the call quietly does nothing.
     */
    private void invokeWebViewMethod(String methodName) {
        if (this.webView != null) {
            try {
                final Method m = WebView.class.getMethod(methodName);
                m.invoke(this.webView);
            }
            catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * Does nothing until onCreateOptionsMenu has found the refresh item.
     */
    protected final void showRefreshIndicator() {
        if (this.refreshItem != null) {
            MenuItemCompat.expandActionView(this.refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage668572_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Up navigation to the parent is offered only when navHelper reports the material theme.
     */
    @Override
    protected boolean isParentReachable() {
        return Custompage668572.navHelper.usesTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.themeId == -1) {
            this.themeId = StyleResolver.resolveThemeId(this);
        }

        this.setToolbarTitle(R.string.Custompage668572_activity_title);

        // The sync manager must exist before onPause, onResume and onPageFinished call getInstance
        // on it.
        CookieSyncManager.createInstance(this);
        this.webView = findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new ChromeClient());
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        this.webView.setWebViewClient(new NavigationClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        this.webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        // Mixed-content mode and the third-party cookie setting exist only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // zoomEnabled drives pinch zoom, overview mode and the wide viewport together, while the
        // on-screen zoom buttons stay hidden either way.
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // A download is handed to any app that can view the URL with its MIME type; if none
        // exists, openWithFallback is given the bare URL.
        this.webView.setDownloadListener(new DownloadListener() {

            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    Custompage668572.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentUtils.openWithFallback(Custompage668572.this.webView.getContext(), url);
                }
            }

        });

        String file = "";

        Intent intent = this.getIntent();
        if (intent != null) {
            file = intent
                    .getStringExtra("com.mivorio.dev604137.app601441.NAVIGATION_PAGE");
        }

        if (file == null || file.equals("")) {
            if (savedInstanceState != null) {
                this.webView.restoreState(savedInstanceState);
            }
            else {
                this.webView.loadUrl(getString(R.string.Custompage668572_webview_content));
            }
        }
        else {
            String fileUrl = "file:///android_asset/Custompage668572" + file;
            this.webView.loadUrl(fileUrl);
        }

        AdLoader.loadBanner(this, this.findViewById(R.id.contentAdLayout),
                AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        android.view.MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // If onPageStarted ran before the menu existed, the indicator is shown here instead.
        this.refreshItem = menu.findItem(R.id.refresh);
        if (this.pageLoading) {
            this.showRefreshIndicator();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdLoader.loadBanner(this,
                this.findViewById(R.id.contentAdLayout),
                AdConfig.Placement.CONTENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up
        // to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The reload triggers onPageStarted, which shows the indicator again; the item counts
            // as handled even when there is no WebView.
            case R.id.refresh:
                if (this.webView != null) {
                    this.webView.reload();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The WebView is paused and cookie syncing stops while the activity is in the background;
        // onResume reverses both in the same order.
        this.invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // The WebView is answered only when a prompt is pending. Access is allowed only if the
            // result is non-empty and every entry is granted, so an interrupted request with empty
            // arrays denies. Passing false for retain makes the WebView ask again next time, and
            // clearing the fields keeps a later result from reusing a stale callback.
            case 1: {
                if (this.geoCallback != null && this.geoOrigin != null) {
                    boolean allow = false;
                    if (grantResults.length > 0) {
                        allow = true;
                        for (int grant : grantResults) {
                            if (grant != PackageManager.PERMISSION_GRANTED) {
                                allow = false;
                                break;
                            }
                        }
                    }
                    this.geoCallback.invoke(this.geoOrigin, allow, false);
                    this.geoCallback = null;
                    this.geoOrigin = null;
                }
                else {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved history is what onCreate restores when no page extra is given.
        this.webView.saveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // This layout must contain R.id.webView1 and R.id.contentAdLayout, which onCreate looks
        // up.
        this.setContentView(R.layout.webview_main);
    }

    private final class ChromeClient extends WebChromeClient {

        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Each time a database outgrows its quota, the new quota is twice the estimated size;
            // an estimate of 5 MB grants 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (!Custompage668572.this.geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }
            // If either location permission is missing, the callback is parked and permissions are
            // requested, first through a rationale dialog when the system suggests one. If both
            // are held, the origin is allowed at once without being retained.
            if (ContextCompat.checkSelfPermission(Custompage668572.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(Custompage668572.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Custompage668572.this.geoCallback = callback;
                Custompage668572.this.geoOrigin = origin;
                if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage668572.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(Custompage668572.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    String message = Custompage668572.this.getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                        // OK starts the request under code 1, whose result answers the parked
                        // callback; Cancel and dismissal deny directly through the parked fields.
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE: {
                                    ActivityCompat.requestPermissions(Custompage668572.this, Custompage668572.locationPermissions, 1);
                                    break;
                                }
                                case DialogInterface.BUTTON_NEGATIVE: {
                                    Custompage668572.this.geoCallback.invoke(Custompage668572.this.geoOrigin, false, false);
                                    break;
                                }
                            }
                        }

                    };
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            Custompage668572.this.geoCallback.invoke(Custompage668572.this.geoOrigin, false, false);
                        }

                    };
                    new android.support.v7.app.AlertDialog.Builder(Custompage668572.this)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, listener)
                            .setNegativeButton(android.R.string.cancel, listener)
                            .setOnCancelListener(cancelListener)
                            .create()
                            .show();
                }
                else {
                    ActivityCompat.requestPermissions(Custompage668572.this, Custompage668572.locationPermissions, 1);
                }
            }
            else {
                callback.invoke(origin, true, false);
            }
        }

    }

    private final class NavigationClient extends WebViewClient {
        /**
         * The last URL handled or let through; an about:blank navigation uses it to decide between
         * re-running an action URI and reloading the page. Starts empty.
         */
        String lastUrl = "";

        /**
         * Records the URI and starts an external intent for it; any failure shows a toast and
         * returns false. handleUrl consumes the navigation either way.
         */
        private boolean openExternalUri(Uri uri, String scheme) {
            this.lastUrl = uri.toString();
            try {
                Intent intent = IntentUtils.createExternalIntent(uri,
                        scheme);
                Custompage668572.this.startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(
                        Custompage668572.this.getApplicationContext(),
                        R.string.no_app_found_to_open_url,
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when the app consumes the navigation and false to let the WebView load the
         * URI itself. Branches are tried in order: custom scheme, tel, sms with native handlers
         * off, mailto, geo, market, vnd.youtube, the native-handler catch-all, the webkit asset
         * and about:blank. Most paths update lastUrl.
         */
        private boolean handleUrl(final WebView view, final Uri uri) {
            String scheme = uri.getScheme();
            String uriString = uri.toString();
            boolean isIntent = UriUtils.isCustomScheme(uri);
            // A custom-scheme URI is always consumed; a failure to open it only shows a toast
            // naming the URL.
            if (isIntent) {
                if (!IntentUtils.tryOpenUri(Custompage668572.this,
                        uri)) {
                    Toast.makeText(
                            Custompage668572.this.getApplicationContext(),
                            Custompage668572.this.getString(
                                    R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)),
                            Toast.LENGTH_SHORT).show();
                }
                this.lastUrl = uri.toString();
                return true;
            }
            else if ("tel"
                    .equals(scheme)) {
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call.
                this.startIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.toTelUri(UriUtils.getSchemeSpecificPart(uri), 5432),
                        R.string.dialer_not_available);
                return true;
            }
            else if (!Custompage668572.this.useNativeHandlers &&
                    ("sms".equals(scheme) || "smsto".equals(scheme))) {
                this.openExternalUri(IntentFactory.toSchemeUri(uri, 5432),
                        scheme);
                return true;
            }
            else if ("mailto".equals(scheme)) {
                this.startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.toSchemeUri(uri, 5418),
                        R.string.no_email_clients_configured);
                return true;
            }
            else if ("geo".equals(scheme)) {
                this.startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.toSchemeUri(uri, 5418),
                        R.string.no_app_found_to_open_map_location);
                return true;
            }
            else if ("market".equals(scheme)) {
                this.startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.toSchemeUri(uri, 5432),
                        R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if ("vnd.youtube".equals(scheme)) {
                this.startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.toSchemeUri(uri, 5383),
                        R.string.no_app_found_to_open_url);
                return true;
            }
            else if (Custompage668572.this.useNativeHandlers) {
                // Web URIs are left for the WebView to load. Any other URI is converted to an
                // intent URI and opened; a missing handler shows a toast. Any other exception
                // lands in the catch, which shows a toast fitted to how far the conversion got and
                // still consumes the navigation.
                String intentUrl = null;
                Uri intentUri = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        this.lastUrl = uriString;
                        return false;
                    }
                    intentUri = IntentFactory.toIntentUri(uri);
                    intentUrl = intentUri.toString();
                    try {
                        IntentUtils.openWithFallback(view.getContext(),
                                intentUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(
                                Custompage668572.this
                                        .getApplicationContext(),
                                R.string.no_app_found_to_open_url,
                                Toast.LENGTH_SHORT).show();
                    }
                    this.lastUrl = intentUrl;
                    return true;
                } catch (Exception e) {
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(
                                Custompage668572.this
                                        .getApplicationContext(),
                                Custompage668572.this.getString(
                                        R.string.failed_to_open_url,
                                        UriUtils.formatDisplayUrl(
                                                UriUtils.getDisplayUrl(uri))),
                                Toast.LENGTH_SHORT).show();
                    }
                    else if (intentUri != null) {
                        Toast.makeText(
                                Custompage668572.this
                                        .getApplicationContext(),
                                Custompage668572.this.getString(
                                        R.string.failed_to_open_url,
                                        UriUtils.getDisplayUrl(intentUri)),
                                Toast.LENGTH_SHORT).show();
                        this.lastUrl = intentUrl;
                        return true;
                    }
                    else {
                        Toast.makeText(
                                Custompage668572.this
                                        .getApplicationContext(),
                                Custompage668572.this.getString(
                                        R.string.failed_to_open_url,
                                        UriUtils.getDisplayUrl(uri)),
                                Toast.LENGTH_SHORT).show();
                    }

                    this.lastUrl = uriString;
                    return true;
                }
            }
            else if ("file:///android_asset/webkit/"
                    .equals(uriString)) {
                return false;
            }
            else if ("about:blank".equalsIgnoreCase(uriString)) {
                Uri previous = Uri.parse(this.lastUrl);
                boolean isActionScheme = false;
                if (previous != null) {
                    String previousScheme = previous.getScheme();
                    if ("mivorio".equals(previousScheme)
                            || "tel".equals(previousScheme) ||
                            "mailto".equals(previousScheme) ||
                            "geo".equals(previousScheme) ||
                            "market".equals(previousScheme) ||
                            "vnd.youtube".equals(previousScheme) ||
                            "sms".equals(previousScheme) ||
                            "smsto".equals(previousScheme)) {
                        isActionScheme = true;
                    }
                }
                if (isActionScheme) {
                    this.handleUrl(view, previous);
                    return true;
                }
                else {
                    view.loadUrl(this.lastUrl);
                    return true;
                }
            }
            // Anything unmatched is recorded and loaded by the WebView.
            this.lastUrl = uriString;
            return false;
        }

        /**
         * Records the URI and starts an intent with the given action. On failure it shows msgResId
         * unless that is 0, and returns false; the callers in handleUrl return true regardless.
         */
        private boolean startIntentWithFallback(String action, Uri uri, int msgResId) {
            this.lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                Custompage668572.this.startActivity(intent);
                return true;
            } catch (Exception e) {
                if (msgResId != 0) {
                    Toast.makeText(
                            Custompage668572.this.getApplicationContext(),
                            msgResId,
                            Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Clears the loading state and indicator, then flushes cookies to storage so they
            // outlast the process.
            Custompage668572.this.pageLoading = false;
            if (Custompage668572.this.refreshItem != null) {
                MenuItemCompat.collapseActionView(Custompage668572.this.refreshItem);
            }
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            Custompage668572.this.pageLoading = true;
            Custompage668572.this.showRefreshIndicator();
        }

        @Override
        public final void onReceivedError(WebView view,
                                          int errorCode, String description, String failingUrl) {
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(
                WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * From API 24 the WebView calls this overload; it routes the request URL through the same
         * handleUrl as the String overload used on older versions.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(
                WebView view, WebResourceRequest request) {
            return this.handleUrl(view, request.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(
                WebView view, String url) {
            // A null or empty URL is consumed without loading and recorded as lastUrl.
            if ((url == null || url.equals(""))) {
                this.lastUrl = url;
                return true;
            }
            else {
                return this.handleUrl(view, Uri.parse(url));
            }
        }
    }

}
