/* Stand-in for the Vungle video-ad SDK, which is not rebuilt here: it plays no ad. */
package com.vungle.publisher;

import android.content.Context;

public class VunglePub {

    private static final VunglePub INSTANCE = new VunglePub();

    private final AdConfig globalAdConfig = new AdConfig();

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike the real SDK, this starts nothing and ignores appId.
     */
    public void init(Context context, String appId) {
    }

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    public void playAd() {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
