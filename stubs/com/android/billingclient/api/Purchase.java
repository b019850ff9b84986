// Stand-in for Google Play Billing's Purchase; only BillingClient.testPurchase makes one.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    private final List<String> skus;

    Purchase(List<String> skus) {
        this.skus = skus;
    }

    /** The purchase state: 1 (PURCHASED). */
    public int b() {
        return 1;
    }

    /** The purchased skus. */
    public List<String> e() {
        return new ArrayList<>(skus);
    }
}
