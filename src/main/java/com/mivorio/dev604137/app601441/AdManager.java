package com.mivorio.dev604137.app601441;

import android.content.Context;

/**
 * The ads object that Gallery88018_Content hands each of its pages.
 */
public class AdManager {

    public static AdManager create(Context context) {
        return new AdManager();
    }
}
