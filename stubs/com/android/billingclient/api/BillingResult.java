// Stand-in for Google Play Billing's BillingResult: a response code (0 = OK).
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    /** The response code. */
    public int b() {
        return responseCode;
    }
}
