/*
 * Robolectric tests for the two web-page screens, Custompage668572 and Custompage668573. They
 * check which page each screen loads and how its WebViewClient routes a clicked link: in place, to
 * another app, to an app screen, or to a toast. They also check refresh progress, back navigation,
 * downloads, geolocation prompts, history across recreation, and the second screen's SMS and
 * about:blank handling. The helpers share the activity and web fields: open idles, then stores the
 * built activity and its webView1, so every helper after it acts on the latest screen. click acts
 * as the WebView would for a tapped link, asking the client first and, if the client declines,
 * loading the link and adding it to the shadow history.
 */
package com.mivorio.dev604137.app601441;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    /**
     * The extra carries a path inside the screen's asset folder; without it, the screen loads its
     * default content.
     */
    private static final String PAGE = "com.mivorio.dev604137.app601441.NAVIGATION_PAGE";
    private static final String ASSETS = "file:///android_asset/";

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private WebView web;

    private <T extends Activity> ActivityController<T> controller(Class<T> page, String extra) {
        Intent intent = new Intent(app, page);
        if (extra != null) {
            intent.putExtra(PAGE, extra);
        }
        return Robolectric.buildActivity(page, intent);
    }

    /**
     * Returns the controller so callers can keep driving its lifecycle, such as recreate, and
     * reopen the result.
     */
    private <T extends Activity> ActivityController<T> open(ActivityController<T> controller) {
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
        web = activity.findViewById(R.id.webView1);
        return controller;
    }

    private void open(Class<? extends Activity> page, String extra) {
        open(controller(page, extra).setup());
    }

    /** What the WebView does with a link: asks its client, else loads the link itself. */
    private boolean click(final String url) {
        // A main-frame GET with a user gesture and no redirect, which is how a tapped link reaches
        // the client.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
        // True means the client took the link itself, by starting an intent, showing a toast or
        // loading something else.
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request);
        if (!handled) {
            web.loadUrl(url);
            // Records the load in the shadow history so that back and canGoBack see it.
            shadowOf(web).pushEntryToHistory(url);
        }
        return handled;
    }

    /**
     * Registers another app for exactly this intent, so with checkActivities on, only this action
     * and URI resolve.
     */
    private void appTakes(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * Each call consumes one started intent; null means none is left.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertStarted(String action, String data) {
        Intent intent = started();
        // The data string is the failure message, and a missing intent fails here on its action
        // rather than on the data.
        assertEquals(data, action, intent == null ? null : intent.getAction());
        assertEquals(Uri.parse(data), intent.getData());
    }

    @Test
    public void pagesLoadTheirContentOrTheNavigationPage() {
        open(Custompage668572.class, null);
        // With no extra, the loaded URL is the screen's content string resource.
        assertEquals(app.getString(R.string.Custompage668572_webview_content), shadowOf(web).getLastLoadedUrl());
        open(Custompage668572.class, "/other.html");
        // The extra path is appended to the asset folder named after the screen: "/other.html"
        // gives Custompage668572/other.html.
        assertEquals(ASSETS + "Custompage668572/other.html", shadowOf(web).getLastLoadedUrl());
        open(Custompage668573.class, null);
        assertEquals(app.getString(R.string.Custompage668573_webview_content), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void actionLinksStartTheirAppOrToastWhenNoneTakesThem() {
        open(Custompage668572.class, null);
        // From here, a link whose intent nothing resolves must be caught instead of started.
        shadowOf(app).checkActivities(true);
        // Each row is the link, the action its intent must carry, and the toast expected when no
        // app takes it.
        Object[][] links = {
                {"tel:5551234", Intent.ACTION_DIAL, R.string.dialer_not_available},
                {"mailto:friends@example.com?subject=Hi", Intent.ACTION_VIEW, R.string.no_email_clients_configured},
                {"geo:0,0?q=Paris", Intent.ACTION_VIEW, R.string.no_app_found_to_open_map_location},
                {"market://details?id=com.example", Intent.ACTION_VIEW, R.string.no_app_found_to_open_market_link},
                {"vnd.youtube://abc", Intent.ACTION_VIEW, R.string.no_app_found_to_open_url},
        };
        for (Object[] link : links) {
            // Toasts are reset before each click so the latest toast belongs to that click alone.
            ShadowToast.reset();
            // With no app registered, the link is still consumed, nothing starts, and the row's
            // toast shows.
            assertTrue(click((String) link[0]));
            assertNull(started());
            assertEquals(app.getString((Integer) link[2]), ShadowToast.getTextOfLatestToast());
            appTakes(new Intent((String) link[1], Uri.parse((String) link[0])));
            ShadowToast.reset();
            assertTrue(click((String) link[0]));
            // Once an app takes the intent, the same click starts it with the row's action and the
            // link as data, and no toast shows.
            assertStarted((String) link[1], (String) link[0]);
            assertNull(ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void webLinksLoadInPlaceAndAppLinksOpenScreens() {
        open(Custompage668572.class, null);
        // http and https links are not overridden, so they load in the same WebView.
        assertFalse(click("http://example.com/a"));
        assertFalse(click("https://example.com/b"));
        assertNull(started());
        // The host of an app link names a screen of this app, which is started directly.
        assertTrue(click("mivorio://Gallery88018"));
        assertEquals(Gallery88018.class.getName(), started().getComponent().getClassName());
        assertTrue(click("mivorio://NoSuchScreen"));
        assertNull(started());
        // An unknown screen name is consumed and reported with the full link formatted into the
        // toast.
        assertEquals(app.getString(R.string.failed_to_open_url, "mivorio://NoSuchScreen"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherSchemesGoToOpenWithFallbackInANewTask() {
        open(Custompage668572.class, null);
        shadowOf(app).checkActivities(true);
        // The scheme goes out in lower case.
        assertTrue(click("Foo:bar"));
        assertNull(started());
        assertEquals(app.getString(R.string.no_app_found_to_open_url), ShadowToast.getTextOfLatestToast());
        // The handler is registered for the lower-case URI, so the next click resolves only if the
        // scheme is lowered.
        appTakes(new Intent(Intent.ACTION_VIEW, Uri.parse("foo:bar")));
        assertTrue(click("Foo:bar"));
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("foo:bar"), intent.getData());
        // The fallback opener starts its intent in a new task.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void refreshReloadsAndShowsProgressWhileAPageLoads() {
        // Only create runs, so the page-start callback below comes before the toolbar menu is
        // made.
        ActivityController<Custompage668572> controller = controller(Custompage668572.class, null).create();
        web = controller.get().findViewById(R.id.webView1);
        // The first page starts before the menu exists.
        shadowOf(web).getWebViewClient().onPageStarted(web, ASSETS + "Custompage668572/index.html", null);
        // The remaining lifecycle steps build the menu while the earlier page load is still in
        // progress.
        open(controller.start().postCreate(null).resume().visible());
        MenuItem refresh = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
        // An expanded action view on refresh is the progress indicator while a page loads.
        assertTrue(refresh.isActionViewExpanded());
        shadowOf(web).getWebViewClient().onPageFinished(web, ASSETS + "Custompage668572/index.html");
        assertFalse(refresh.isActionViewExpanded());
        // Selecting refresh reloads the WebView once, and the next page start shows progress
        // again.
        assertTrue(activity.onOptionsItemSelected(refresh));
        assertEquals(1, shadowOf(web).getReloadInvocations());
        shadowOf(web).getWebViewClient().onPageStarted(web, ASSETS + "Custompage668572/index.html", null);
        assertTrue(refresh.isActionViewExpanded());
    }

    @Test
    public void backGoesBackThroughThePagesThenLeaves() {
        open(Custompage668572.class, null);
        // Records the first page in the shadow history so there is a page to go back to.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        click(ASSETS + "Custompage668572/other.html");
        // A full back press, then the next one goes down.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP, KeyEvent.ACTION_DOWN}) {
            activity.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        // One full press, down then up, goes back one page; the extra down alone does nothing.
        assertEquals(ASSETS + "Custompage668572/index.html", web.getUrl());
        assertFalse(activity.isFinishing());
        // Back on the first page leaves the screen.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // With no history left, the next release of back finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadGoesToAnAppForItsTypeElseToOpenWithFallback() throws Exception {
        open(Custompage668572.class, null);
        String url = "https://example.com/a.pdf";
        // Before checkActivities is on, any intent counts as started, so the first download goes
        // out as VIEW with the URL and its MIME type.
        shadowOf(web).getDownloadListener().onDownloadStart(url, "agent", "attachment", "application/pdf", 10);
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(url), intent.getData());
        assertEquals("application/pdf", intent.getType());
        // No app for PDF files, only a browser.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("a.browser", "a.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        // The browser's filter names only the https scheme and no type, so a VIEW intent typed as
        // a PDF does not resolve to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        shadowOf(web).getDownloadListener().onDownloadStart(url, "agent", "attachment", "application/pdf", 10);
        intent = started();
        assertEquals(Uri.parse(url), intent.getData());
        // The fallback drops the type so that the URL alone can resolve, and starts it in a new
        // task.
        assertNull(intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void geolocationPromptIsDeniedEvenWithThePermissions() {
        // Both location permissions are granted, so the denial below comes from the client itself,
        // not from missing permissions.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        open(Custompage668572.class, null);
        // Holds the callback's origin, allow and retain values so they can be checked after the
        // prompt returns.
        final Object[] answer = new Object[3];
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com",
                (origin, allow, retain) -> {
                    answer[0] = origin;
                    answer[1] = allow;
                    answer[2] = retain;
                });
        assertEquals("https://example.com", answer[0]);
        // The prompt is answered at once, with no permission given and nothing remembered for the
        // origin.
        assertEquals(false, answer[1]);
        assertEquals(false, answer[2]);
    }

    @Test
    public void pageHistorySurvivesRecreation() {
        ActivityController<Custompage668572> controller = open(controller(Custompage668572.class, null).setup());
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        click(ASSETS + "Custompage668572/other.html");
        // Reopening after recreate points the fields at the new activity and WebView, whose
        // restored history must include both pages.
        open(controller.recreate());
        assertEquals(ASSETS + "Custompage668572/other.html", web.getUrl());
        assertTrue(web.canGoBack());
    }

    @Test
    public void page668573SendsSmsAndReplaysTheLastLinkOnAboutBlank() {
        open(Custompage668572.class, null);
        // An app link names the screen and its page.
        click("mivorio://Custompage668573/other.html");
        // The intent the first screen started is used to build the second, so the path from the
        // link reaches it.
        open(Robolectric.buildActivity(Custompage668573.class, started()).setup());
        assertEquals(ASSETS + "Custompage668573/other.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(click("sms:5551234"));
        // On this screen, an sms link is sent with SENDTO, not opened with VIEW.
        assertStarted(Intent.ACTION_SENDTO, "sms:5551234");
        assertTrue(click("tel:5551234"));
        assertStarted(Intent.ACTION_DIAL, "tel:5551234");
        assertTrue(click("about:blank"));
        // about:blank replays the last external link, so the dial intent for tel:5551234 starts
        // again.
        assertStarted(Intent.ACTION_DIAL, "tel:5551234");
        // A web link loads in place and becomes the last link, replacing the dial link.
        assertFalse(click("https://example.com/a"));
        web.loadUrl(ASSETS + "Custompage668573/index.html"); // then the page loads something else
        assertTrue(click("about:blank"));
        // This time about:blank reloads the last web link instead of starting an intent.
        assertEquals("https://example.com/a", shadowOf(web).getLastLoadedUrl());
        assertNull(started());
        shadowOf(app).checkActivities(true);
        // With no app for smsto, the generic no-app toast shows.
        assertTrue(click("smsto:5551234"));
        assertEquals(app.getString(R.string.no_app_found_to_open_url), ShadowToast.getTextOfLatestToast());
    }
}
