/*
 * Renames the billing library's SKU-details response callback; it adds no methods of its own.
 */
package billing;

import com.android.billingclient.api.SkuDetailsResponseListener;

public interface SkuDetailsQueryListener extends SkuDetailsResponseListener {
}
