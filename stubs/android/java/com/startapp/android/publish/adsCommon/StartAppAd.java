// Stand-in for the StartApp interstitial: no ad is ever ready.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {
    public enum AdMode {
        AUTOMATIC
    }

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public void loadAd(AdMode mode, AdEventListener listener) {
    }

    /**
     * Always false in this stub, since loadAd does nothing; StartApp's isReady is true once an ad
     * has loaded.
     */
    public boolean isReady() {
        return false;
    }

    public void showAd() {
    }
}
