/*
 * Hosts a WebView screen that shows either a bundled asset page named by an intent extra or a page
 * URL from a string resource, and routes each link navigation by its scheme to the WebView or to
 * another app. The inner WebViewClient decides per URL and records the last URL in lastUrl so that
 * an about:blank navigation can replay it. The inner WebChromeClient grants storage quota and
 * answers geolocation prompts through runtime permissions. It parks the WebView callback in
 * pendingLocationCallback and pendingLocationOrigin until onRequestPermissionsResult or the
 * rationale dialog answers it. The lifecycle methods pause and resume the WebView and cookie
 * syncing. The page callbacks and onCreateOptionsMenu share pageLoading and refreshItem to drive
 * the refresh indicator.
 */
package com.mivorio.dev604137.app601441;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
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

public class Custompage668573 extends MivorioActivity {
    /**
     * Static, so every instance of this activity shares it; here it is only used by
     * isParentReachable to test the current theme.
     */
    private static ActivityHelper sharedHelper = new ActivityHelper();

    /**
     * Both location permissions are requested together under request code 1, and
     * onRequestPermissionsResult counts the request as granted only if every entry comes back
     * granted.
     */
    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Decides for each navigation whether the WebView loads it (return false) or the app consumes
     * it by handing it to another app or replaying an earlier URL (return true).
     */
    private final class CustomWebViewClient extends WebViewClient {
        /**
         * Starts empty and is updated on most paths of handleUrlOverride, so an about:blank
         * navigation can tell what was opened just before it.
         */
        String lastUrl = "";

        /**
         * Records the URI before trying, so lastUrl changes even when the launch fails. Any
         * exception from building or starting the intent becomes a toast and a false result, which
         * the callers here ignore.
         */
        private boolean launchExternalIntent(Uri uri, String intentAction) {
            lastUrl = uri.toString();

            try {
                Intent intent = IntentUtils.createExternalIntent(uri, intentAction);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Same pattern as launchExternalIntent, but builds a plain Intent from action and data. A
         * toastError of 0 suppresses the toast, so the failure is then silent.
         */
        private boolean launchIntentWithToast(String action, Uri data, int toastError) {
            lastUrl = data.toString();

            try {
                Intent intent = new Intent(
                        action,
                        data);

                startActivity(intent);
                return true;
            } catch (Exception ex) {
                if (toastError != 0) {
                    Toast.makeText(getApplicationContext(), toastError, Toast.LENGTH_SHORT).show();
                }

                return false;
            }
        }

        /**
         * The checks run in a fixed order, so a URI matching isCustomScheme is handled first and
         * never reaches the per-scheme branches. A web URI falls through to the WebView unless
         * externalUrlHandling is on. Every scheme branch returns true even when the launch fails.
         */
        private boolean handleUrlOverride(WebView view, Uri uri) {
            String intentScheme = uri.getScheme();
            String originalUriString = uri.toString();

            if (UriUtils.isCustomScheme(uri)) {
                // A failed open only shows a toast; the navigation is still consumed, so the
                // WebView never tries to load the custom-scheme URI itself.
                if (IntentUtils.tryOpenUri(Custompage668573.this, uri) == false) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }

                lastUrl = uri.toString();
                return true;
            }

            if ("tel".equals(intentScheme)) {
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call.
                Uri intentUri = IntentFactory.toTelUri(UriUtils.getSchemeSpecificPart(uri), 5432);

                launchIntentWithToast(Intent.ACTION_DIAL, intentUri, R.string.dialer_not_available);
                return true;
            }

            // externalUrlHandling starts false and is not reassigned in this class, so sms and
            // smsto links are taken here, with the scheme itself passed as the intent action.
            if (externalUrlHandling == false && ("sms".equals(intentScheme) || "smsto".equals(intentScheme))) {
                Uri intentUri = IntentFactory.toSchemeUri(uri, 5432);

                launchExternalIntent(intentUri, intentScheme);
                return true;
            }

            if ("mailto".equals(intentScheme)) {
                Uri intentUri = IntentFactory.toSchemeUri(uri, 5418);

                launchIntentWithToast(Intent.ACTION_VIEW, intentUri, R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(intentScheme)) {
                Uri intentUri = IntentFactory.toSchemeUri(uri, 5418);

                launchIntentWithToast(Intent.ACTION_VIEW, intentUri, R.string.no_app_found_to_open_map_location);
                return true;
            }

            if ("market".equals(intentScheme)) {
                Uri intentUri = IntentFactory.toSchemeUri(uri, 5432);

                launchIntentWithToast(Intent.ACTION_VIEW, intentUri, R.string.no_app_found_to_open_market_link);
                return true;
            }

            if ("vnd.youtube".equals(intentScheme)) {
                Uri intentUri = IntentFactory.toSchemeUri(uri, 5383);

                launchIntentWithToast(Intent.ACTION_VIEW, intentUri, R.string.no_app_found_to_open_url);
                return true;
            }

            // Web URIs still load inside the WebView. Any other URI is converted with toIntentUri
            // and opened with openWithFallback. A missing activity only produces a toast, and the
            // link counts as handled.
            if (externalUrlHandling) {
                Uri fallbackUri = null;
                String fallbackUriString = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = originalUriString;
                        return false;
                    }

                    fallbackUri = IntentFactory.toIntentUri(uri);
                    fallbackUriString = fallbackUri.toString();

                    try {
                        IntentUtils.openWithFallback(view.getContext(), fallbackUriString);
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = fallbackUriString;
                    return true;
                } catch (Exception ex) {
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatDisplayUrl(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
                    } else if (fallbackUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(fallbackUri)), Toast.LENGTH_SHORT).show();

                        lastUrl = fallbackUriString;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = originalUriString;
                    return true;
                }
            }

            // This asset URL loads normally and, unlike the default path, leaves lastUrl
            // unchanged.
            if ("file:///android_asset/webkit/".equals(originalUriString)) {
                return false;
            }

            // An about:blank navigation is replaced by lastUrl. If that URL used one of the
            // handed-off schemes, it runs through handleUrlOverride again, so the external launch
            // repeats. Otherwise it is reloaded in the WebView. For example, an http page URL
            // followed by about:blank reloads that page.
            if ("about:blank".equalsIgnoreCase(originalUriString)) {
                Uri previousUri = Uri.parse(lastUrl);

                if (previousUri != null) {
                    String previousScheme = previousUri.getScheme();

                    if ("mivorio".equals(previousScheme) ||
                            "tel".equals(previousScheme) ||
                            "mailto".equals(previousScheme) ||
                            "geo".equals(previousScheme) ||
                            "market".equals(previousScheme) ||
                            "vnd.youtube".equals(previousScheme) ||
                            "sms".equals(previousScheme) ||
                            "smsto".equals(previousScheme)) {
                        handleUrlOverride(view, previousUri);
                    } else {
                        view.loadUrl(lastUrl);
                    }
                } else {
                    view.loadUrl(lastUrl);
                }

                return true;
            }

            // Default path: the URL is recorded and the WebView loads it itself.
            lastUrl = originalUriString;
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is swallowed without loading anything, and lastUrl takes that
            // same value.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }

            return handleUrlOverride(view, Uri.parse(url));
        }

        /**
         * On API 24 and later this overload is called with the request object; it passes the
         * request URL straight to the shared logic.
         */
        @TargetApi(android.os.Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlOverride(view, request.getUrl());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * The flag is set before startRefreshing so that a menu created later in the load still
         * shows the indicator (see onCreateOptionsMenu).
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageLoading = true;

            startRefreshing();
        }

        /**
         * Clears the loading flag, collapses the refresh action view if the menu exists, and
         * pushes cookies from memory to storage.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoading = false;

            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }

            CookieSyncManager.getInstance().sync();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }
    }

    private final class CustomChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url,
                                            String databaseIdentifier,
                                            long currentQuota,
                                            long estimatedSize,
                                            long totalUsedQuota,
                                            WebStorage.QuotaUpdater quotaUpdater) {

            // Grants twice the size the page asked for, so an estimate of 5 MB yields a 10 MB
            // quota, which leaves headroom before the next request.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        /**
         * If geolocation is disabled, the prompt is denied. If both permissions are already held,
         * it is allowed without asking the user. Otherwise the callback is parked and permission
         * is requested either directly or after a rationale dialog. The third argument false means
         * the decision is not retained, so each prompt asks again.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                if (ContextCompat.checkSelfPermission(Custompage668573.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(Custompage668573.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                    return;
                }

                // Parked because the answer arrives later, in onRequestPermissionsResult or the
                // dialog listeners. A second prompt before then overwrites the first.
                pendingLocationCallback = callback;
                pendingLocationOrigin = origin;

                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        Custompage668573.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(
                                Custompage668573.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // No explanation needed, ask for the permissions directly
                    ActivityCompat.requestPermissions(
                            Custompage668573.this,
                            locationPermissions,
                            1); // Callback is in onRequestPermissionsResult().
                } else {
                    // Then show explanation
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int button) {
                            switch(button) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    // User declined
                                    pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                                    break;

                                case DialogInterface.BUTTON_POSITIVE:
                                    // Request the permission
                                    ActivityCompat.requestPermissions(
                                            Custompage668573.this,
                                            locationPermissions,
                                            1); // Callback is in onRequestPermissionsResult().
                                    break;
                            }
                        }
                    };

                    String locationPermissionRequest =
                            getString(R.string.location_permission_request);

                    // OK requests the permissions and waits for onRequestPermissionsResult.
                    // Cancel, or dismissing the dialog, denies at once, but the pending fields
                    // stay set until a later permission result clears them.
                    android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(Custompage668573.this);

                    alertBuilder.setMessage(locationPermissionRequest)
                            .setPositiveButton(android.R.string.ok, listener)
                            .setNegativeButton(android.R.string.cancel, listener)
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                                }
                            })
                            .create().show();
                }

                return;
            }

            // Location not allowed for this web page.
            callback.invoke(origin, false, false);
        }
    }

    /**
     * Stays null until onCreateOptionsMenu runs, so every use of it checks for null first.
     */
    MenuItem refreshItem;
    /**
     * Assigned in onCreate; invokeWebViewMethod and onOptionsItemSelected check it for null, while
     * onKeyDown and onSaveInstanceState rely on onCreate having run.
     */
    WebView webView;
    /**
     * -1 means the theme has not been resolved yet; onCreate fills it once.
     */
    int styleId = -1;
    private GeolocationPermissions.Callback pendingLocationCallback = null;
    private String pendingLocationOrigin = null;

    @Override
    protected String getActivityTitleForAnalytics() { return getString(R.string.Custompage668573_activity_title); }

    /**
     * True when sharedHelper reports that this activity uses the "material" theme.
     */
    protected boolean isParentReachable() {
        return sharedHelper.usesTheme(this, "material");
    }

    protected String getActivityTypeForAnalytics() { return "Custom Page"; }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    @Override
    protected boolean isToolbarEnabled() { return true; }

    @Override
    public String[] getParentClassNamesArray() {
        // Reads the parent class names from a string-array resource on each call.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() { return false; }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses the WebView after the superclass, then stops cookie syncing; onResume does the
        // reverse order of these two steps.
        invokeWebViewMethod("onPause");

        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onResume() {
        super.onResume();

        invokeWebViewMethod("onResume");

        CookieSyncManager.getInstance().startSync();
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the banner into the same contentAdLayout container that onCreate fills.
        AdLoader.loadBanner(Custompage668573.this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first walks back through the WebView history; the activity only handles it
        // once there is no page to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only a code-1 result with a parked location callback is handled here; any other result
        // goes to the superclass.
        if (requestCode != 1 || pendingLocationCallback == null || pendingLocationOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Granted only if the array is non-empty and every entry is granted. For example,
        // [GRANTED, DENIED] gives false, and an empty array (an interrupted request) also counts
        // as denied.
        boolean granted = true;
        if (grantResults.length > 0) {
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        } else {
            granted = false;
        }

        // The WebView is answered once, and the fields are cleared so a later unrelated result
        // falls through to the superclass.
        pendingLocationCallback.invoke(pendingLocationOrigin, granted, false);
        pendingLocationCallback = null;
        pendingLocationOrigin = null;
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it. Lookup, access and
     * invocation failures are all swallowed, and a null webView is skipped.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            }
            catch (NoSuchMethodException ignored) {
            }
            catch (IllegalAccessException ignored) {
            }
            catch (InvocationTargetException ignored) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme id is resolved only once; a value already set is kept.
        if (styleId == -1) styleId = StyleResolver.resolveThemeId(this);

        setToolbarTitle(R.string.Custompage668573_activity_title);

        // The CookieSyncManager instance must exist before getInstance is used in onPause,
        // onResume and onPageFinished.
        CookieSyncManager.createInstance(Custompage668573.this);

        webView = findViewById(R.id.webView1);
        // Both clients are installed before any loadUrl call, so the first navigation already
        // passes through them. Geolocation is only switched on when geolocationEnabled is set.
        webView.setWebChromeClient(new CustomChromeClient());
        if (geolocationEnabled) webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new CustomWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // WebSQL databases are stored under the app's own data directory, built from the package
        // name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // On Lollipop and later, mixed content is allowed in compatibility mode and third-party
        // cookies are accepted for this WebView.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // zoomEnabled drives pinch zoom, overview mode and wide viewport together, while the
        // on-screen zoom buttons stay hidden either way.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download is offered to any app that views the URL with its MIME type. If none exists,
        // openWithFallback handles the URL instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setDataAndType(Uri.parse(url), mimetype);

                try {
                    startActivity(intent);
                } catch(android.content.ActivityNotFoundException noActivityFound){

                    IntentUtils.openWithFallback(webView.getContext(), url);
                }
            }
        });

        // A non-empty NAVIGATION_PAGE extra is appended directly after the asset prefix with no
        // separator, so an extra like "/a.html" must carry its own leading slash.
        String newUrl = "";
        Intent localIntent = getIntent();

        if (localIntent != null) {
            newUrl = localIntent.getStringExtra("com.mivorio.dev604137.app601441.NAVIGATION_PAGE");
        }

        if (newUrl != null && !newUrl.equals("")) {
            newUrl = "file:///android_asset/Custompage668573" + newUrl;

            webView.loadUrl(newUrl);
        } else {
            // Saved WebView state is restored only when no extra was given. A fresh start with no
            // extra loads the URL from the string resource.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Custompage668573_webview_content));
            }
        }

        AdLoader.loadBanner(Custompage668573.this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();

        // Refresh reloads the current page and counts as handled even when the WebView is not yet
        // set.
        switch (menuItemId) {
            case R.id.refresh:
                if (webView != null) {
                    webView.reload();
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView history in the same bundle that onCreate passes to restoreState.
        webView.saveState(outState);
    }

    private int pendingState = -1;

    /**
     * Expands the refresh item's action view as a loading indicator; it does nothing before the
     * menu exists.
     */
    protected final void startRefreshing() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);

        refreshItem = menu.findItem(R.id.refresh);

        // The page may have started loading before the menu was built, so the indicator is
        // replayed from pageLoading.
        if (pageLoading) {
            startRefreshing();
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * All four flags are set here and not reassigned in this class. externalUrlHandling false
     * sends sms links to the sms branch, geolocationEnabled false denies every location prompt,
     * and zoomEnabled true turns on zoom and wide viewport in onCreate.
     */
    private boolean externalUrlHandling = false;
    private boolean pageLoading = false;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
}
