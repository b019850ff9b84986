// Stand-in for Google Mobile Ads (ads can't be served here): initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * The real SDK does call that listener.
 */
public final class MobileAds {
    private MobileAds() {
    }

    /** Initialises the ads SDK: nothing to do, and the listener is not told. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
