/*
 * Drives the app like a user from a JUnit run. It resolves the launcher activity through the
 * package manager, builds it, prints its visible texts and renders its decor view to a PNG. It can
 * then tap a list entry by its text and render whichever screen that starts. Native graphics mode
 * and fixed screen qualifiers give real pixels at a set size. show, printTexts and find all walk
 * the same decor view tree, and the tap path needs the matched view's parent to be an AdapterView.
 */
package com.mivorio.dev604137.app601441;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): launches the activity that the manifest's MAIN/LAUNCHER intent
 * names, prints the texts on its screen and saves target/screen.png. With -Dtap="text" it taps
 * the entry showing that text, closes the interstitial if one shows, and does the same for the
 * screen that opens (target/screen-2.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    /**
     * The activity class comes from the package manager, not a hard-coded name, so a change of
     * launcher in the manifest is followed here.
     */
    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        // Makes the intent explicit, so the activity sees the same component it was built as.
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // asSubclass throws ClassCastException if the resolved name is not an Activity.
        Activity activity = show(Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get(), "screen");

        String tap = System.getProperty("tap");
        // An empty property counts as no tap, so a bare -Dtap does nothing.
        if (tap != null && !tap.isEmpty()) {
            // find gives the first TextView, in depth-first order, whose text matches exactly; its
            // parent is cast to AdapterView and passed the view's child index as the position,
            // with id 0.
            View entry = find(activity.getWindow().getDecorView(), tap);
            ((android.widget.AdapterView<?>) entry.getParent()).performItemClick(entry, ((ViewGroup) entry.getParent()).indexOfChild(entry), 0);
            // Lets the click's posted work run so that any dialog it opens is showing before it is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog ad = ShadowDialog.getLatestDialog();
            // getLatestDialog may return a dialog that has already closed, so only one still
            // showing is confirmed.
            if (ad != null && ad.isShowing()) {
                System.out.println("Interstitial shown; closing it");
                ((android.app.AlertDialog) ad).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            // This is null when the tap started nothing.
            Intent next = shadowOf(activity).getNextStartedActivity();
            System.out.println("Started: " + next);
            // An intent with no component, such as an implicit store link, names no activity to
            // build, so no second screen is saved.
            if (next != null && next.getComponent() != null) {
                show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get(), "screen-2");
            }
        }
    }

    /**
     * Idles twice around a short real-time pause so work queued during the first pass also runs
     * before the texts are read and the screen is drawn.
     */
    private static Activity show(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        printTexts(decor);
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must exist or
        // opening the stream throws.
        File png = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
        return activity;
    }

    private static void printTexts(View view) {
        // A hidden or gone view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; the rest print in depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static View find(View view, String text) {
        // contentEquals compares characters, so styled text matches its plain form; the match is
        // exact and case-sensitive, and visibility is not checked.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
