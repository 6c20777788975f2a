/*
 * Names the playback states that audio can be in.
 */
package com.mivorio.dev604137.app601441;

public class AudioPlayer {

    public enum PlaybackState {
        Preparing, Playing, Paused, Stopped
    }
}
