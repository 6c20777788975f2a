/*
 * Stand-in for the ad network's SDK, which is not rebuilt here: an interstitial loads when asked
 * (on the next turn of the main loop), shows as a plain dialog over an activity, and reports
 * closed (its Close button) or dismissed (back or cancel). No ad is fetched.
 */
package adnetwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    public interface Listener {
        void onOpened();

        void onClosed();

        void onDismissed();
    }

    private boolean loading;
    private boolean loaded;
    private AlertDialog dialog;

    public InterstitialAd(Context context) {
    }

    public void load() {
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = true;
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Shows the loaded ad over the activity; false when none is loaded. A shown ad is used up.
     */
    public boolean show(Activity activity, final Listener listener) {
        if (!loaded) {
            return false;
        }
        loaded = false;
        dialog = new AlertDialog.Builder(activity)
                .setTitle("Ad")
                .setMessage("Interstitial ad")
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onClosed();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        listener.onDismissed();
                    }
                })
                .create();
        dialog.show();
        listener.onOpened();
        return true;
    }
}
