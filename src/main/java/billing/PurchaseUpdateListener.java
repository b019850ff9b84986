/*
 * Renames the billing library's purchase-update callback; it adds no methods of its own.
 */
package billing;

import com.android.billingclient.api.PurchasesUpdatedListener;

public interface PurchaseUpdateListener extends PurchasesUpdatedListener {
}
