/* Stand-in for the Vungle SDK's ad settings, which is not rebuilt here: it keeps none. */
package com.vungle.publisher;

public class AdConfig {

    public void setSoundEnabled(boolean soundEnabled) {
    }
}
