package com.mivorio.dev604137.app601441;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen: applies the detail overrides, sets the layout, and shows the Toolbar as
 * the action bar, with Up to the first class of getParentClassNamesArray().
 */
public abstract class MivorioActivity extends AppCompatActivity {

    public static class ActivityHelper {

        /**
         * True when the resource name of the activity's theme contains the word, case ignored.
         */
        public boolean usesTheme(Activity activity, String word) {
            String themeName = activity.getResources().getResourceEntryName(StyleResolver.resolveThemeId(activity));
            return themeName.toLowerCase().contains(word.toLowerCase());
        }
    }

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract void setContentView();

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        if (isToolbarEnabled()) {
            setSupportActionBar(findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            try {
                Intent intent = new Intent(this, Class.forName(getParentClassNamesArray()[0]));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                // The parent screen is not in this build; nothing to open.
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the screen's banner again; AdLoader calls it after an interstitial over this screen.
     */
    public void onDelayedAdLoad() {
    }

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }
}
