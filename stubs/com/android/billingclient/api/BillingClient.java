// Stand-in for Google Play Billing's BillingClient (the store service can't work here). Setup reports
// BILLING_UNAVAILABLE, the client is never ready, nothing is ever owned, and it never calls
// onBillingServiceDisconnected. Only a test's own call to testPurchase hands a purchase to the app.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

public class BillingClient {
    /** Response code BILLING_UNAVAILABLE. */
    static final int BILLING_UNAVAILABLE = 3;

    private static BillingClient lastClient;
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Connection state: always 0 (DISCONNECTED). */
    public int b() {
        return 0;
    }

    /** Ends the connection. */
    public void a() {
    }

    /** Whether the client is ready: never. */
    public boolean c() {
        return false;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // The result arrives before startConnection returns, unlike the Play library, which
        // finishes setup asynchronously.
        stateListener.onBillingSetupFinished(new BillingResult(BILLING_UNAVAILABLE));
    }

    /**
     * Shows no purchase screen, where the Play library would open one.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return new BillingResult(BILLING_UNAVAILABLE);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(new BillingResult(BILLING_UNAVAILABLE), new ArrayList<Purchase>());
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        responseListener.onSkuDetailsResponse(new BillingResult(BILLING_UNAVAILABLE), new ArrayList<SkuDetails>());
    }

    /**
     * Test hook, never called by the app: hands a completed purchase of sku to the purchase
     * listener of the last client built, as the store would after a successful purchase.
     */
    public static void testPurchase(String sku) {
        lastClient.listener.onPurchasesUpdated(new BillingResult(0),
                Collections.singletonList(new Purchase(Collections.singletonList(sku))));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Enables pending purchases. */
        public Builder b() {
            return this;
        }

        /** Builds the client. */
        public BillingClient a() {
            // An unset listener passes here, while the Play library's build throws.
            lastClient = new BillingClient(listener);
            return lastClient;
        }
    }
}
