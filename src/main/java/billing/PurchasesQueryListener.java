/*
 * Renames the billing library's purchase-query response callback; it adds no methods of its own.
 */
package billing;

import com.android.billingclient.api.PurchasesResponseListener;

public interface PurchasesQueryListener extends PurchasesResponseListener {
}
