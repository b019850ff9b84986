/*
 * Keeps one app-wide Play Billing client and turns its callbacks into eleven static purchase flags
 * that other screens read. start or startConnection builds the client with purchaseUpdateListener
 * and connects with billingSetupListener, and a successful setup sets billingConnected and fires
 * both queries. Purchase answers go through processPurchases, which sets flags via markPurchased,
 * stores them in preferences and refreshes the registered purchase screen. Product detail answers
 * are kept in skuDetailsList for findSkuDetails. The purchase screen is held only through a weak
 * reference, so every call that touches it first checks that it still exists and is running.
 */
package org.calmetix.scalar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.calmetix.scalar.lite.R;

import billing.BillingSetupListener;
import billing.PurchaseUpdateListener;
import billing.PurchasesQueryListener;
import billing.SkuDetailsQueryListener;
import logging.AppLogger;

public abstract class BillingHelper {
    static String TAG = AppLogger.tagFor(BillingHelper.class.getSimpleName());

    /**
     * There is one flag per product, and each starts false. markPurchased only ever sets a flag to
     * true, and once purchaseStateLoaded is true nothing in this class sets one back to false.
     */
    static boolean purchasedItemZ = false;
    static boolean purchasedItemH = false;
    static boolean purchasedItemA = false;
    static boolean purchasedItemG = false;
    static boolean purchasedItemI = false;
    static boolean purchasedItemF = false;
    static boolean purchasedItemB = false;
    static boolean purchasedItemD = false;
    static boolean purchasedItemY = false;
    static boolean purchasedItemE = false;
    static boolean purchasedItemC = false;

    // Product purchased keys
    static String purchasedItemZKey = UiHelper.decode("6DT6OeDWUbWINb8W6eDtUN");
    static String purchasedItemHKey = UiHelper.decode("HWDjeOeDWUbWINb8W6eDtUN");
    static String purchasedItemAKey = UiHelper.decode("t6WpjmOeDWUbWINb8W6eDtUN");
    static String purchasedItemGKey = UiHelper.decode("HWDjeijUdODJUbWINb8W6eDtUN");
    static String purchasedItemIKey = UiHelper.decode("t6WpjmijUdODJUbWINb8W6eDtUN");
    static String purchasedItemFKey = UiHelper.decode("t6WpjmVdNIoUNIbWINb8W6eDtUN");
    static String purchasedItemBKey = UiHelper.decode("t6Wpjmo8dPpdUbWINb8W6eDtUN");
    static String purchasedItemDKey = UiHelper.decode("HWDjesWNhSjWUttpIdbWINb8W6eDtUN");
    static String purchasedItemYKey = UiHelper.decode("tUmmpdHtbWUwpSbWINb8W6eDtUN");
    static String purchasedItemEKey = UiHelper.decode("tUmmpdHtOmDWm8jO6WpjmbWINb8W6eDtUN");
    static String purchasedItemCKey = UiHelper.decode("t6DTDWoUFIJUvNtbWINb8W6eDtUN");

    // Scalar skus
    static String skuY = UiHelper.decode("tUmmpdHt.jWUwpS");
    static String skuZ = UiHelper.decode("6DT6.teDWU");
    static String skuA = UiHelper.decode("t6Wpjm.teDWU");
    static String skuB = UiHelper.decode("t6Wpjm.W8d.TpdU");
    static String skuC = UiHelper.decode("t6DTDW.WUFIJU.DNt");
    static String skuD = UiHelper.decode("HWDje.sWN.USjWUttpId");
    static String skuE = UiHelper.decode("tUmmpdHt.tmDWm8j.t6Wpjm");
    static String skuF = UiHelper.decode("t6Wpjm.8dNI.WUNI");
    static String skuG = UiHelper.decode("HWDje.IjUd.tDJU");
    static String skuH = UiHelper.decode("HWDje.teDWU");
    static String skuI = UiHelper.decode("t6Wpjm.IjUd.tDJU");

    /**
     * Becomes true on the first successful purchase answer and is never reset. From then on
     * savePurchaseState writes the stored flags instead of reading them.
     */
    static boolean purchaseStateLoaded = false;

    /**
     * A null activity is ignored and leaves any earlier reference in place. The screen is held
     * weakly, so it can be collected after it closes.
     */
    static void setActivity(InAppPurchaseActivity activity) {
        if (activity == null) return;
        activityRef = new WeakReference(activity);
    }

    /**
     * Returns false and does nothing when the activity is null or not running. Otherwise it always
     * builds a fresh client and returns true as soon as connecting starts. billingConnected
     * becomes true only later, in billingSetupListener.
     */
    static boolean startConnection(BaseActivity activity) {
        if (activity == null) return false;
        if (!activity.isRunning()) return false;
        // A client that is not connected is closed before a new one is built
        if (billingClient != null && billingClient.b() != 2) {
            billingClient.a();
            billingConnected = false;
        }
        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        PurchaseUpdateListener listener = purchaseUpdateListener;
        billingClient = builder.setListener(listener).b().a();
        billingClient.startConnection(billingSetupListener);
        return true;
    }

    static void releaseActivity() {
        activityRef.clear();
        activityRef = null;
    }

    /**
     * Linear search that returns the first non-null entry whose c() equals id. It returns null
     * when id is null, when no details have arrived yet or when nothing matches.
     */
    static SkuDetails findSkuDetails(String id) {
        if (id == null) return null;
        if (skuDetailsList == null) return null;
        if (skuDetailsList.size() == 0) return null;

        SkuDetails skuDetails = null;
        int i = 0;
        while (i < skuDetailsList.size()) {
            SkuDetails item = (SkuDetails) skuDetailsList.get(i);
            if (item != null && id.equals(item.c())) {
                skuDetails = item;
                break;
            }
            i++;
        }
        return skuDetails;
    }

    /**
     * When the client fails the b() check, this starts a new connection and returns without
     * launching, so the purchase must be started again after setup finishes. The outcome of a
     * launched flow arrives later through purchaseUpdateListener.
     */
    static void launchPurchaseFlow(InAppPurchaseActivity activity, BillingFlowParams flowParams) {
        if (activity == null) return;
        if (flowParams == null) return;
        if (!activity.isRunning()) return;
        if (billingClient == null) return;

        if (billingClient.b() != 2) {
            startConnection(activity);
            return;
        }

        BillingResult billingResult =
                billingClient.launchBillingFlow(activity, flowParams);
        billingResult.b();
    }

    static boolean start(BaseActivity activity) {
        return startConnection(activity);
    }

    /**
     * Returns false unless setup succeeded, a client exists and its c() check passes. The in-app
     * answer arrives asynchronously and is passed to processPurchases.
     */
    static boolean queryPurchases() {
        if (!billingConnected) return false;
        if (billingClient == null) return false;
        if (!billingClient.c()) return false;

        billingClient.queryPurchasesAsync("inapp", purchasesQueryListener);
        return true;
    }

    static boolean querySkuDetails() {
        if (!billingConnected) return false;
        if (billingClient == null) return false;
        if (!billingClient.c()) return false;

        // All eleven skus are requested at once. A sku left out here would never appear in
        // skuDetailsList, and findSkuDetails would return null for it.
        List skuList = new ArrayList();
        skuList.add(skuY);
        skuList.add(skuZ);
        skuList.add(skuA);
        skuList.add(skuB);
        skuList.add(skuC);
        skuList.add(skuD);
        skuList.add(skuE);
        skuList.add(skuF);
        skuList.add(skuG);
        skuList.add(skuH);
        skuList.add(skuI);

        SkuDetailsParams.Builder params = SkuDetailsParams.c();
        params.setSkusList(skuList).setType("inapp");
        SkuDetailsQueryListener listener = skuDetailsListener;
        billingClient.querySkuDetailsAsync(params.a(), listener);
        return true;
    }

    /**
     * Returns true only when a registered screen still exists and is running, after calling its
     * refreshPrices.
     */
    static boolean refreshActivity() {
        if (activityRef == null) return false;

        InAppPurchaseActivity activity = (InAppPurchaseActivity) activityRef.get();
        if (activity == null) return false;
        if (!activity.isRunning()) return false;
        InAppPurchaseActivity purchaseActivity = activity;
        purchaseActivity.refreshPrices();

        return true;
    }

    /**
     * Set true only by a successful setup. It turns false on disconnect or when startConnection
     * closes a client, and both query methods refuse to run while it is false.
     */
    static boolean billingConnected = false;

    private final static BillingSetupListener billingSetupListener =
            new BillingSetupListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            if (billingResult == null) return;
            // Only a result whose b() is 0 starts both queries. Any other result leaves
            // billingConnected false, and this listener does not retry.
            if (billingResult.b() == 0) {
                billingConnected = true;
                BillingHelper.queryPurchases();
                BillingHelper.querySkuDetails();
            }
        }

        // Reconnects the current client immediately with the same listener, so both queries run
        // again once setup succeeds.
        @Override
        public void onBillingServiceDisconnected() {
            billingConnected = false;
            billingClient.startConnection(BillingHelper.billingSetupListener);
        }
    };

    private static PurchasesQueryListener purchasesQueryListener =
            new PurchasesQueryListener() {
        @Override
        public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
            BillingHelper.processPurchases(billingResult, list);
        }
    };

    /**
     * The message is throttled by time, but purchase processing always runs. With callbacks at
     * 1000 ms and 1300 ms, the second shows nothing because 300 is under 500. lastTime is updated
     * even when a message is skipped, so callbacks arriving every 400 ms stay silent after the
     * first.
     */
    private static PurchaseUpdateListener purchaseUpdateListener =
            new PurchaseUpdateListener() {
        int updateCount;
        long lastTime;

        {
            updateCount = 0;

            // Starting at -1 means the first callback can always show a message, because the gap
            // check runs only when lastTime is positive.
            lastTime = -1;
        }

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
            updateCount += 1;

            boolean show = true;
            long now = System.currentTimeMillis();
            if (lastTime > 0) {
                // Message will be shown only if > 0.5 sec since last.
                //
                if (now - lastTime < 500) {
                    show = false;
                }
            }
            lastTime = now;

            // Any result whose b() is not 0 shows the error message. processPurchases still runs
            // but returns early for such a result.
            if (billingResult.b() == 0) {
                if (purchases != null) {
                    purchases.size();
                    if (show) BillingHelper.showMessage(R.string.info_on_product_purchased);
                }
            }
            else {
                if (show) BillingHelper.showMessage(R.string.info_on_billing_error);
            }
            BillingHelper.processPurchases(billingResult, purchases);
        }
    };

    private static SkuDetailsQueryListener skuDetailsListener =
            new SkuDetailsQueryListener() {
        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List skuDetailsList) {
            BillingHelper.onSkuDetailsResult(billingResult, skuDetailsList);
        }
    };

    /**
     * Replaced on every startConnection and null before the first one, which the query methods and
     * launchPurchaseFlow check for.
     */
    static BillingClient billingClient = null;
    static List skuDetailsList = null;
    private static WeakReference activityRef;

    static void showMessage(int messageId) {
        if (activityRef == null) return;

        InAppPurchaseActivity activity = (InAppPurchaseActivity) activityRef.get();
        if (activity == null) return;
        if (!activity.isRunning()) return;

        String message = activity.getString(messageId);
        UiHelper.showMessage(activity, message);
    }

    /**
     * Returns false without reading or writing when AppTracker has no preferences or editor yet.
     * In the read branch every flag is overwritten with its stored value, defaulting to false. So
     * details that arrive before any purchase answer still show the stored purchases.
     */
    static boolean savePurchaseState() {
        if (AppTracker.preferences == null) return false;
        if (AppTracker.prefsEditor == null) return false;

        // Once purchases are known they are stored, before that the stored state is read
        if (purchaseStateLoaded) {
            AppTracker.putBooleanPref(purchasedItemZKey, purchasedItemZ);
            AppTracker.putBooleanPref(purchasedItemHKey, purchasedItemH);
            AppTracker.putBooleanPref(purchasedItemAKey, purchasedItemA);
            AppTracker.putBooleanPref(purchasedItemGKey, purchasedItemG);
            AppTracker.putBooleanPref(purchasedItemIKey, purchasedItemI);
            AppTracker.putBooleanPref(purchasedItemFKey, purchasedItemF);
            AppTracker.putBooleanPref(purchasedItemBKey, purchasedItemB);
            AppTracker.putBooleanPref(purchasedItemDKey, purchasedItemD);
            AppTracker.putBooleanPref(purchasedItemYKey, purchasedItemY);
            AppTracker.putBooleanPref(purchasedItemEKey, purchasedItemE);
            AppTracker.putBooleanPref(purchasedItemCKey, purchasedItemC);
        }
        else {
            purchasedItemZ = AppTracker.getBooleanPref(purchasedItemZKey, false);
            purchasedItemH = AppTracker.getBooleanPref(purchasedItemHKey, false);
            purchasedItemA = AppTracker.getBooleanPref(purchasedItemAKey, false);
            purchasedItemG = AppTracker.getBooleanPref(purchasedItemGKey, false);
            purchasedItemI = AppTracker.getBooleanPref(purchasedItemIKey, false);
            purchasedItemF = AppTracker.getBooleanPref(purchasedItemFKey, false);
            purchasedItemB = AppTracker.getBooleanPref(purchasedItemBKey, false);
            purchasedItemD = AppTracker.getBooleanPref(purchasedItemDKey, false);
            purchasedItemY = AppTracker.getBooleanPref(purchasedItemYKey, false);
            purchasedItemE = AppTracker.getBooleanPref(purchasedItemEKey, false);
            purchasedItemC = AppTracker.getBooleanPref(purchasedItemCKey, false);
        }

        return true;
    }

    /**
     * The whole call is ignored on null input or a b() other than 0. Entries whose b() is not 1
     * are skipped, and every sku of the remaining entries is marked. Flags are only ever added, so
     * a product missing from the list keeps its current flag.
     */
    static void processPurchases(BillingResult billingResult, List list) {
        if (billingResult == null) return;
        if (list == null) return;
        if (billingResult.b() != 0) return;

        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            Purchase purchase = (Purchase) iterator.next();
            if (purchase == null) continue;
            if (purchase.b() != 1) continue;

            Iterator skusIterator = purchase.e().iterator();
            while (skusIterator.hasNext()) {
                markPurchased((String) skusIterator.next());
            }
        }

        // Must be set before savePurchaseState so that the new flags are written rather than
        // overwritten by the stored ones.
        purchaseStateLoaded = true;
        savePurchaseState();
        refreshActivity();
    }

    /**
     * Replaces skuDetailsList as a whole rather than merging it into the previous list.
     */
    static void onSkuDetailsResult(BillingResult billingResult, List skuDetails) {
       if (billingResult == null) return;
       if (skuDetails == null) return;
       if (billingResult.b() != 0) return;

       skuDetailsList = skuDetails;
       savePurchaseState();
       refreshActivity();
    }

    /**
     * Sets the flag with the same letter as the matching sku, so skuZ sets purchasedItemZ. A null
     * or unknown sku changes nothing.
     */
    private static void markPurchased(String sku) {
        if (sku == null) return;

        if (sku.equals(skuZ)) {
            purchasedItemZ = true;
        }
        else if (sku.equals(skuH)) {
            purchasedItemH = true;
        }
        else if (sku.equals(skuA)) {
            purchasedItemA = true;
        }
        else if (sku.equals(skuG)) {
            purchasedItemG = true;
        }
        else if (sku.equals(skuI)) {
            purchasedItemI = true;
        }
        else if (sku.equals(skuF)) {
            purchasedItemF = true;
        }
        else if (sku.equals(skuB)) {
            purchasedItemB = true;
        }
        else if (sku.equals(skuD)) {
            purchasedItemD = true;
        }
        else if (sku.equals(skuY)) {
            purchasedItemY = true;
        }
        else if (sku.equals(skuE)) {
            purchasedItemE = true;
        }
        else if (sku.equals(skuC)) {
            purchasedItemC = true;
        }
    }
}
