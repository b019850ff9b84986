// Stand-in for Google Mobile Ads' interstitial load callback.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    /** The ad failed to load. */
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    /** The ad loaded. */
    public void onAdLoaded(InterstitialAd ad) {
    }
}
