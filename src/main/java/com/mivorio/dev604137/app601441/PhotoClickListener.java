/*
 * Callback for a tap on a photo, given its index.
 */
package com.mivorio.dev604137.app601441;

public interface PhotoClickListener {

    void onPhotoClick(int index);
}
