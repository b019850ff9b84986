// Stand-in for Google Play Billing's SkuDetails (product details). The stand-in's queries return
// none, so no instance is ever made.
package com.android.billingclient.api;

public abstract class SkuDetails {
    public abstract String a();

    public abstract String b();

    /** The sku. */
    public abstract String c();

    public abstract String d();
}
