// Stand-in for Google Play Billing's BillingClientStateListener: told of the end of billing setup.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
