/*
 * Robolectric tests for the home screen. They resolve the launcher intent to MainActivity, then
 * tap each list entry through its interstitial dialog and check which screen starts. They also
 * check the rate entry's store link and its web fallback, the toolbar up button on section
 * screens, and the store-path conversions in IntentUtils. Store handling is set up by registering
 * ResolveInfo entries with the shadow package manager, so a test that calls checkActivities(true)
 * sees only the handlers it registered. Started intents are read back in order from the shadow
 * activity, one per read.
 */
package com.mivorio.dev604137.app601441;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static final String PKG = "com.mivorio.dev604137.app601441";
    /**
     * The URI the rate entry is expected to fire when something handles it; WEB is the same
     * details page over http, expected only when nothing handles this one.
     */
    private static final String MARKET = "market://details?id=" + PKG;
    private static final String WEB = "http://play.google.com/store/apps/details?id=" + PKG;

    @Test
    public void launcherScreenListsSectionsAndOpensEach() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PKG);
        // Confirms the manifest makes MainActivity the launcher target before building the screen
        // from that same intent.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        ListView sections = home.findViewById(R.id.sections);
        String[] titles = {"Photo Gallery", "About", "Friendship Messages", "Rate this app"};
        // Only three screens for four titles: the fourth entry opens the store instead of an
        // activity, so it is checked after the loop.
        Class<?>[] screens = {Gallery88018.class, Custompage668572.class, Custompage668573.class};
        assertEquals(titles.length, sections.getCount());
        for (int i = 0; i < screens.length; i++) {
            assertEquals(titles[i], sections.getItemAtPosition(i));
            // Drains posted main-thread work first, so the list is laid out and work from the
            // previous round has run before the click.
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(sections).performItemClick(i);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // A section only starts after the dialog's positive button is pressed; idling lets a
            // posted start run before the started intent is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(titles[3], sections.getItemAtPosition(3));
        // No dialog to confirm here: the rate entry is expected to start the store intent
        // directly.
        shadowOf(sections).performItemClick(3);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(MARKET, store.getDataString());
    }

    @Test
    public void upFromEachSectionOpensHomeOnTop() {
        // Each section screen is a MivorioActivity, so the same toolbar lookup works for all
        // three.
        for (Class<? extends MivorioActivity> screen : new Class[] {Gallery88018.class, Custompage668572.class, Custompage668573.class}) {
            MivorioActivity activity = Robolectric.buildActivity(screen).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            upButton(activity).performClick();
            Intent up = shadowOf(activity).getNextStartedActivity();
            // The screen name is the failure message, so a failing round shows which screen's up
            // went wrong.
            assertEquals(screen.getName(), MainActivity.class.getName(), up.getComponent().getClassName());
            // CLEAR_TOP is expected so that up brings back an existing home screen instead of
            // stacking a new one.
            assertTrue(screen.getName(), (up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }

    @Test
    public void homeScreenHasNoUp() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // upButton returns null when the toolbar has no ImageButton child, which is how a missing
        // up arrow shows.
        assertNull(upButton(home));
    }

    @Test
    public void storeLinkFallsBackToTheWebWithoutAMarketApp() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView sections = home.findViewById(R.id.sections);
        // From here, an intent that nothing resolves fails to start, so the screen has to choose a
        // URI that is handled.
        shadowOf(app).checkActivities(true);
        // Only WEB resolves at first, so the rate entry must fall back to it; once MARKET is also
        // registered, MARKET is preferred.
        handle(WEB);
        shadowOf(sections).performItemClick(3);
        assertEquals(WEB, shadowOf(home).getNextStartedActivity().getDataString());
        handle(MARKET);
        shadowOf(sections).performItemClick(3);
        assertEquals(MARKET, shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void storeLinkConversions() {
        // The details id becomes p, and the developer and search values become s, as the next two
        // lines show.
        assertEquals("android?p=" + PKG, IntentUtils.toAmazonPath("details?id=" + PKG));
        assertEquals("android?s=Mivorio", IntentUtils.toAmazonPath("developer?id=Mivorio"));
        assertEquals("android?s=amistad", IntentUtils.toAmazonPath("search?q=amistad"));
        // A path whose prefix is not one of those converted, such as dev, gives an empty string.
        assertEquals("", IntentUtils.toAmazonPath("dev?id=123"));
        // Under the default test application, a details path is expected to yield no alternate
        // store link.
        assertEquals("", IntentUtils.getAlternateStoreLink(RuntimeEnvironment.getApplication(), "details?id=" + PKG));
    }

    /**
     * Registers one store activity for a VIEW intent on exactly this URI, so with checkActivities
     * on, only that URI resolves.
     */
    private static void handle(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "store.View";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * Finds the navigation button by type: the toolbar's first ImageButton child, or null when it
     * has none; the activity must have R.id.toolbar.
     */
    private static View upButton(MivorioActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        return null;
    }
}
