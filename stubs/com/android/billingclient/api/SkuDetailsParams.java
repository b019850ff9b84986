// Stand-in for Google Play Billing's SkuDetailsParams: the skus and type of a details query.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    private SkuDetailsParams() {
    }

    /** A new builder. */
    public static Builder c() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Skus and type are dropped here, while the Play library keeps both.
         */
        public Builder setSkusList(List<String> skus) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        /** Builds the params. */
        public SkuDetailsParams a() {
            return new SkuDetailsParams();
        }
    }
}
