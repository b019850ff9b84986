// Stand-in for Google Mobile Ads' ad request.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    /** Builder of an ad request. */
    public static class Builder {
        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
