package com.mivorio.dev604137.app601441.ads;

public final class AdConfig {

    /**
     * Where a banner goes; each screen's contentAdLayout holds a CONTENT banner.
     */
    public enum Placement {
        CONTENT
    }
}
