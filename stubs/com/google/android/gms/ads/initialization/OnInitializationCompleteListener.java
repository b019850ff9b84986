// Stand-in for Google Mobile Ads' initialisation listener.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    /** Told when initialisation ends. */
    void onInitializationComplete(InitializationStatus initializationStatus);
}
