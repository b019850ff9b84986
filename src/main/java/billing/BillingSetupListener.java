/*
 * Renames the billing library's connection-state callback; it adds no methods of its own.
 */
package billing;

import com.android.billingclient.api.BillingClientStateListener;

public interface BillingSetupListener extends BillingClientStateListener {
}
