/*
 * Robolectric tests of the ad flow. They cover each screen's single CONTENT banner and its reload,
 * and how the interstitial holds back ActivityLauncher until it is closed or dismissed. They also
 * cover the order InterstitialHelperBase gives the waiting action for each AdState, how audio
 * state broadcasts change audioPending, and the bitmap config Glide decodes to.
 */
package com.mivorio.dev604137.app601441;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.prefill.PreFillType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import adnetwork.BannerView;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void everyScreenShowsOneBannerAndReloadsIt() {
        // Each of the five screens is built through setup(); onDelayedAdLoad must then replace its
        // banner with a new BannerView instance.
        for (Class<? extends MivorioActivity> screen : new Class[] {MainActivity.class, Gallery88018.class,
                Gallery88018_Content.class, Custompage668572.class, Custompage668573.class}) {
            MivorioActivity activity = Robolectric.buildActivity(screen).setup().get();
            // Runs work posted during setup before the banner is read.
            shadowOf(Looper.getMainLooper()).idle();
            View banner = banner(activity);
            activity.onDelayedAdLoad();
            assertNotSame(screen.getName(), banner, banner(activity));
        }
    }

    @Test
    public void interstitialOpensTheNextScreenWhenClosedOrDismissed() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity home = controller.get();
        ShadowActivity shadow = shadowOf(home);
        ActivityLauncher.launch(home, new Intent(home, Custompage668572.class)); // no ad loaded yet
        assertEquals(Custompage668572.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // Once the activity is visible and the looper idles, a launch is held back behind an
        // AlertDialog that stands for the interstitial.
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        View banner = banner(home);
        ActivityLauncher.launch(home, new Intent(home, Gallery88018.class));
        AlertDialog ad = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertNull(shadow.getNextStartedActivity());
        // The positive button closes the ad: the held intent starts, and
        // AdLoader.onInterstitialFinished reloads home's banner because home is the helper's
        // activity.
        ad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Gallery88018.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertNotSame(banner, banner(home));

        ActivityLauncher.launch(home, new Intent(home, Custompage668573.class));
        ad = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertNull(shadow.getNextStartedActivity());
        // Cancelling the dialog dismisses the ad, which under RUN_ON_CLOSE_OR_DISMISS also starts
        // the held intent.
        ad.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Custompage668573.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void actionRunsWhenTheAdStateSays() {
        final int[] state = new int[1];
        final List<String> log = new ArrayList<>();
        // A stub whose tryShowAd only logs, so the log records where the action runs relative to
        // the show; state lets each pass choose what getAdState answers.
        InterstitialHelperBase helper = new InterstitialHelperBase() {
            protected boolean isShowing() { return false; }
            protected void loadAd() { }
            protected boolean isLoading() { return false; }
            protected int getAdState() { return state[0]; }
            protected boolean showAd(Activity activity) { return true; }
            protected boolean tryShowAd() { log.add("show"); return true; }
        };
        Runnable action = new Runnable() {
            public void run() { log.add("run"); }
        };
        // RUN_BEFORE_SHOW runs the action before the show, RUN_AFTER_SHOW runs it after, and
        // RUN_ON_CLOSE does not run it on a dismiss.
        int[] states = {AdState.RUN_BEFORE_SHOW, AdState.RUN_AFTER_SHOW, AdState.RUN_ON_CLOSE};
        String[] expected = {"[run, show]", "[show, run]", "[show]"};
        for (int i = 0; i < states.length; i++) {
            state[0] = states[i];
            log.clear();
            helper.showInterstitial(action);
            helper.onAdDismissed();
            assertEquals(expected[i], log.toString());
        }
        // The action from the RUN_ON_CLOSE pass is still waiting: the first close runs it, the
        // second adds nothing, so the log ends with a single run.
        helper.onAdClosed();
        helper.onAdClosed();
        assertEquals("[show, run]", log.toString());
    }

    @Test
    public void pausedAudioStateClearsThePendingRequest() {
        Context app = RuntimeEnvironment.getApplication();
        InterstitialHelperBase.audioPending = true;
        // A broadcast carrying the Paused state; once the looper idles, the audio receiver must
        // have cleared the flag.
        app.sendBroadcast(new Intent("").putExtra("", "Paused"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(InterstitialHelperBase.audioPending);
    }

    @Test
    public void otherAudioStatesLeaveThePendingRequest() {
        InterstitialHelperBase.audioPending = true;
        // The Playing state leaves the pending request in place.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("").putExtra("", "Playing"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(InterstitialHelperBase.audioPending);
    }

    @Test
    public void glideDecodesInArgb8888() {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        // Pre-fills the pool with 8x8 bitmaps in the config Glide is set to decode in; only
        // ARGB_8888 ones can be taken back out.
        glide.preFillBitmapPool(new PreFillType.Builder(8));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(glide.getBitmapPool().get(8, 8, Bitmap.Config.RGB_565));
        assertNotNull(glide.getBitmapPool().get(8, 8, Bitmap.Config.ARGB_8888));
    }

    private static View banner(Activity activity) {
        LinearLayout layout = activity.findViewById(R.id.contentAdLayout);
        // Exactly one child, and it is a BannerView, so repeated loads never stack banners.
        assertEquals(1, layout.getChildCount());
        assertTrue(layout.getChildAt(0) instanceof BannerView);
        return layout.getChildAt(0);
    }
}
