/*
 * Home screen listing three sections plus a market entry. A tapped section opens through
 * ActivityLauncher, so an interstitial may show first; the market entry runs its own intent. The
 * CONTENT banner is placed once in onCreate, and again whenever AdLoader calls onDelayedAdLoad
 * after an interstitial.
 */
package com.mivorio.dev604137.app601441;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mivorio.dev604137.app601441.ads.AdConfig;

/**
 * Home screen: lists the app's sections by their titles; a tap opens one.
 */
public class MainActivity extends MivorioActivity implements AdapterView.OnItemClickListener {

    /**
     * Order matches the first three titles; the fourth title, at position 3, has no class here and
     * goes to onItemClick's else branch.
     */
    private static final Class<?>[] SECTIONS = {Gallery88018.class, Custompage668572.class, Custompage668573.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base applies the theme and sets the layout, so it must run before any findViewById.
        super.onCreate(savedInstanceState);
        String[] titles = {getString(R.string.Gallery88018_activity_title), getString(R.string.Custompage668572_activity_title),
                getString(R.string.Custompage668573_activity_title), getString(R.string.Market256591_activity_title)};
        ListView sections = findViewById(R.id.sections);
        sections.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        sections.setOnItemClickListener(this);
        onDelayedAdLoad();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < SECTIONS.length) {
            ActivityLauncher.launch(this, new Intent(this, SECTIONS[position]));
        } else {
            // Position 3, the market title.
            new Market256591().runIntent(this);
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // loadBanner empties the layout first, so each call leaves exactly one banner.
        AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Home";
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

    @Override
    protected boolean isParentReachable() {
        // False keeps the Up arrow off the home screen.
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_main);
    }
}
