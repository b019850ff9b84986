/*
 * Shows a store screen of add-on products, pairing each row's title, description and buy button
 * with a SKU and an owned flag held in static fields of BillingHelper. onCreate builds the loading
 * dialog, registers this activity with BillingHelper and starts its connection, looks up every
 * view, then calls bindAllProducts, which gives each row a label and, for unowned products, a
 * listener that launches the billing purchase flow. refreshPrices can later re-label the buttons
 * from the latest product details and dismisses the loading dialog. The Pro button is wired
 * separately and opens a store page rather than a billing flow.
 */
package org.calmetix.scalar;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;

import host.ExecutionStatusProvider;
import org.calmetix.scalar.lite.R;
import util.AppLogger;

public class InAppPurchaseActivity extends BaseActivity implements ExecutionStatusProvider
{
    static String TAG6 = AppLogger.tagFor(InAppPurchaseActivity.class.getSimpleName());
    /**
     * Static, so it is shared by every instance, and volatile, so a read from another thread sees
     * the latest lifecycle write. Because it is private, only this class writes it: true in
     * onCreate, false in onStop and onDestroy. Once the screen is stopped it stays false until the
     * activity is created again.
     */
    private volatile static boolean running = false;

    @Override
    public boolean isRunning()
    {
        return running;
    }

    ImageView logoImage;
    TextView calcShareTitleView;
    TextView calcShareDescrView;
    Button calcShareBuyButton;
    TextView graphShareTitleView;
    TextView graphShareDescrView;
    Button graphShareBuyButton;
    TextView scriptShareTitleView;
    TextView scriptShareDescrView;
    Button scriptShareBuyButton;
    TextView graphOpenSaveTitleView;
    TextView graphOpenSaveDescrView;
    Button graphOpenSaveBuyButton;
    TextView scriptOpenSaveTitleView;
    TextView scriptOpenSaveDescrView;
    Button scriptOpenSaveBuyButton;
    TextView scriptUndoRedoTitleView;
    TextView scriptUndoRedoDescrView;
    Button scriptUndoRedoBuyButton;
    TextView scriptRunLineTitleView;
    TextView scriptRunLineDescrView;
    Button scriptRunLineBuyButton;
    TextView graph3rdTitleView;
    TextView graph3rdDescrView;
    Button graph3rdBuyButton;
    TextView settingsPrefixTitleView;
    TextView settingsPrefixDescrView;
    Button settingsPrefixBuyButton;
    TextView startupScriptTitleView;
    TextView startupScriptDescrView;
    Button settingsStartupScriptBuyButton;
    TextView removeAdsTitleView;
    TextView removeAdsDescrView;
    Button removeAdsBuyButton;
    TextView proTitleView;
    TextView proDescrView;
    Button proBuyButton;
    /**
     * Created in onCreate. It is dismissed by refreshPrices, onStop and onDestroy.
     */
    ProgressDialog loadingDialog;

    /**
     * Lets the anonymous listeners reach the activity, since inside them this refers to the
     * listener.
     */
    final InAppPurchaseActivity self = this;


    /**
     * The null and isShowing checks let it run from refreshPrices, onStop or onDestroy in any
     * order, even before onCreate has built the dialog.
     */
    private void dismissLoadingDialog()
    {
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismissDialog();
        }
    }

    /**
     * Fills one product row. It returns without changing anything if the billing client is not
     * set, if any view or the SKU is null, or if BillingHelper has no details for the SKU. An
     * owned product gets the owned label. Otherwise the button shows the price and gets a click
     * listener.
     */
    private void bindProductRow(TextView titleView, TextView descrView, Button button,
                                String sku, boolean purchased)
    {
        if (BillingHelper.billingClient == null)
        {
            return; // not ready yet
        }

        if (titleView == null)
        {
            return;
        }

        if (descrView == null)
        {
            return;
        }

        if (button == null)
        {
            return;
        }

        if (sku == null)
        {
            return;
        }

        final SkuDetails details = BillingHelper.findSkuDetails(sku);
        if (details == null)
        {
            return;
        }

        details.d();
        // The label is the two detail values joined by one space. For example, if a() returns "A"
        // and b() returns "B", the label is "A B".
        final String price = details.a() + " " + details.b();

        // Owned rows return before setOnClickListener, so an owned button gets no purchase
        // listener from this call and shows only the owned text.
        if (purchased)
        {
            button.setText(this.getString(R.string.button_owned));
            return;
        }

        button.setText(price);

        button.setOnClickListener(new View.OnClickListener()
        {
            // Resolved once, when the listener is created, by comparing this button with the
            // activity's button fields. A button that matches none of them yields an empty id.
            final String productId = getProductIdForButton(button);
            // Loaded once per listener, so every tap on this button reuses the same animation
            // object.
            final Animation zoomIn = AnimationUtils.loadAnimation(
                    self, R.anim.zoom_in);

            @Override
            public void onClick(View v)
            {
                // Built on each tap from the SkuDetails captured when the row was bound. A later
                // refreshPrices changes the label but not what this button buys.
                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setSkuDetails(details)
                        .build();
                BillingHelper.launchPurchaseFlow(self, params);
                UiHelper.hapticTap();
                button.startAnimation(zoomIn);
                // Logs the tap under the product's event name with the click action key.
                AnalyticsLogger.logScreenEvent(self,
                        productId, ActionKeys.clickEventKey);
            }
        });
    }

    /**
     * Saves purchase state first, then binds the eleven billing-backed rows. Each owned flag is
     * read from BillingHelper at this moment, so a purchase completed later shows only after the
     * rows are rebound or refreshPrices runs. The Pro row is not bound here; onCreate gives it its
     * own listener.
     */
    private void bindAllProducts()
    {
        BillingHelper.savePurchaseState();

        bindProductRow(
                calcShareTitleView,
                calcShareDescrView,
                calcShareBuyButton,
                BillingHelper.skuZ,
                BillingHelper.purchasedItemZ);

        bindProductRow(
                graphShareTitleView,
                graphShareDescrView,
                graphShareBuyButton,
                BillingHelper.skuH,
                BillingHelper.purchasedItemH);

        bindProductRow(
                scriptShareTitleView,
                scriptShareDescrView,
                scriptShareBuyButton,
                BillingHelper.skuA,
                BillingHelper.purchasedItemA);

        bindProductRow(
                graphOpenSaveTitleView,
                graphOpenSaveDescrView,
                graphOpenSaveBuyButton,
                BillingHelper.skuG,
                BillingHelper.purchasedItemG);

        bindProductRow(
                scriptOpenSaveTitleView,
                scriptOpenSaveDescrView,
                scriptOpenSaveBuyButton,
                BillingHelper.skuI,
                BillingHelper.purchasedItemI);

        bindProductRow(
                scriptUndoRedoTitleView,
                scriptUndoRedoDescrView,
                scriptUndoRedoBuyButton,
                BillingHelper.skuF,
                BillingHelper.purchasedItemF);

        bindProductRow(
                scriptRunLineTitleView,
                scriptRunLineDescrView,
                scriptRunLineBuyButton,
                BillingHelper.skuB,
                BillingHelper.purchasedItemB);

        bindProductRow(
                graph3rdTitleView,
                graph3rdDescrView,
                graph3rdBuyButton,
                BillingHelper.skuD,
                BillingHelper.purchasedItemD);

        bindProductRow(
                settingsPrefixTitleView,
                settingsPrefixDescrView,
                settingsPrefixBuyButton,
                BillingHelper.skuY,
                BillingHelper.purchasedItemY);

        bindProductRow(
                startupScriptTitleView,
                startupScriptDescrView,
                settingsStartupScriptBuyButton,
                BillingHelper.skuE,
                BillingHelper.purchasedItemE);

        bindProductRow(
                removeAdsTitleView,
                removeAdsDescrView,
                removeAdsBuyButton,
                BillingHelper.skuC,
                BillingHelper.purchasedItemC);
    }

    /**
     * Maps a buy button to its analytics event name by reference identity (==), not by view id. It
     * can only match after onCreate has assigned the button fields; any other view gives an empty
     * string.
     */
    String getProductIdForButton(View button)
    {
        if (button == calcShareBuyButton)
        {
            return EventNames.calcShareBuy;
        }

        if (button == graphShareBuyButton)
        {
            return EventNames.graphShareBuy;
        }

        if (button == scriptShareBuyButton)
        {
            return EventNames.scriptShareBuy;
        }

        if (button == graphOpenSaveBuyButton)
        {
            return EventNames.graphOpenSaveBuy;
        }

        if (button == scriptOpenSaveBuyButton)
        {
            return EventNames.scriptOpenSaveBuy;
        }

        if (button == scriptUndoRedoBuyButton)
        {
            return EventNames.scriptUndoRedoBuy;
        }

        if (button == scriptRunLineBuyButton)
        {
            return EventNames.scriptRunLineBuy;
        }

        if (button == graph3rdBuyButton)
        {
            return EventNames.graph3rdBuy;
        }

        if (button == settingsPrefixBuyButton)
        {
            return EventNames.settingsPrefixBuy;
        }

        if (button == settingsStartupScriptBuyButton)
        {
            return EventNames.startupScriptBuy;
        }

        if (button == removeAdsBuyButton)
        {
            return EventNames.removeAdsBuy;
        }

        if (button == proBuyButton)
        {
            return EventNames.proBuy;
        }

        return "";
    }

    /**
     * Dismisses the loading dialog, then fetches every product's details before touching any
     * button. updateProductPrice skips rows with a missing button or missing details, so products
     * not yet loaded keep their current label. Only text changes; listeners set by bindProductRow
     * stay as they are.
     */
    void refreshPrices()
    {
        dismissLoadingDialog();

        SkuDetails settingsPrefixDetails = BillingHelper.findSkuDetails(BillingHelper.skuY);
        SkuDetails calcShareDetails = BillingHelper.findSkuDetails(BillingHelper.skuZ);
        SkuDetails scriptShareDetails = BillingHelper.findSkuDetails(BillingHelper.skuA);
        SkuDetails scriptRunLineDetails = BillingHelper.findSkuDetails(BillingHelper.skuB);
        SkuDetails removeAdsDetails = BillingHelper.findSkuDetails(BillingHelper.skuC);
        SkuDetails graph3rdDetails = BillingHelper.findSkuDetails(BillingHelper.skuD);
        SkuDetails startupScriptDetails = BillingHelper.findSkuDetails(BillingHelper.skuE);
        SkuDetails scriptUndoRedoDetails = BillingHelper.findSkuDetails(BillingHelper.skuF);
        SkuDetails graphOpenSaveDetails = BillingHelper.findSkuDetails(BillingHelper.skuG);
        SkuDetails graphShareDetails = BillingHelper.findSkuDetails(BillingHelper.skuH);
        SkuDetails scriptOpenSaveDetails = BillingHelper.findSkuDetails(BillingHelper.skuI);

        updateProductPrice(settingsPrefixBuyButton, settingsPrefixDetails, BillingHelper.purchasedItemY);
        updateProductPrice(calcShareBuyButton, calcShareDetails, BillingHelper.purchasedItemZ);
        updateProductPrice(scriptShareBuyButton, scriptShareDetails, BillingHelper.purchasedItemA);
        updateProductPrice(scriptRunLineBuyButton, scriptRunLineDetails, BillingHelper.purchasedItemB);
        updateProductPrice(removeAdsBuyButton, removeAdsDetails, BillingHelper.purchasedItemC);
        updateProductPrice(graph3rdBuyButton, graph3rdDetails, BillingHelper.purchasedItemD);
        updateProductPrice(settingsStartupScriptBuyButton, startupScriptDetails, BillingHelper.purchasedItemE);
        updateProductPrice(scriptUndoRedoBuyButton, scriptUndoRedoDetails, BillingHelper.purchasedItemF);
        updateProductPrice(graphOpenSaveBuyButton, graphOpenSaveDetails, BillingHelper.purchasedItemG);
        updateProductPrice(graphShareBuyButton, graphShareDetails, BillingHelper.purchasedItemH);
        updateProductPrice(scriptOpenSaveBuyButton, scriptOpenSaveDetails, BillingHelper.purchasedItemI);
    }

    /**
     * Writes the owned label when owned, otherwise the same "a() b()" text that bindProductRow
     * builds. Does nothing when the button or the details are null.
     */
    private void updateProductPrice(Button button, SkuDetails details, boolean owned)
    {
        if (button == null)
        {
            return;
        }

        if (details == null)
        {
            return;
        }

        if (owned)
        {
            button.setText(R.string.button_owned);
            return;
        }

        String product = details.a();
        button.setText(product + " " + details.b());
    }

    /**
     * Order matters here. The mode and running flag are set before super.onCreate, and
     * setContentView must come before every findViewById. The views must be assigned before
     * bindAllProducts, which compares against them through getProductIdForButton.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        this.setMode(10);
        running = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_purchase);
        // Built with this activity and the loading-products title string.
        loadingDialog = new ProgressDialog(self, self.getString(R.string.dialog_title_loading_products));

        // BillingHelper receives this activity before the connection starts; onDestroy undoes this
        // with releaseActivity.
        BillingHelper.setActivity(self);
        BillingHelper.startConnection(self);

        calcShareBuyButton = findViewById(R.id.calcShareProdBuyButton);
        graphShareBuyButton = findViewById(R.id.graphShareProdBuyButton);
        scriptShareBuyButton = findViewById(R.id.scriptShareProdBuyButton);
        graphOpenSaveBuyButton = findViewById(R.id.graphOpenSaveProdBuyButton);
        scriptOpenSaveBuyButton = findViewById(R.id.scriptOpenSaveProdBuyButton);
        scriptUndoRedoBuyButton = findViewById(R.id.scriptUndoRedoProdBuyButton);
        scriptRunLineBuyButton = findViewById(R.id.scriptRunLineProdBuyButton);
        graph3rdBuyButton = findViewById(R.id.graph3rdExpressionProdBuyButton);
        settingsPrefixBuyButton = findViewById(R.id.settingsPrefixProdBuyButton);
        settingsStartupScriptBuyButton = findViewById(R.id.settingsStartupScriptProdBuyButton);
        removeAdsBuyButton = findViewById(R.id.scalarRemoveAdsProdBuyButton);
        proBuyButton = findViewById(R.id.scalarProProdBuyButton);

        calcShareTitleView = findViewById(R.id.calcShareProdTitleTextView);
        calcShareDescrView = findViewById(R.id.calcShareProdDescrTextView);
        graphShareTitleView = findViewById(R.id.graphShareProdTitleTextView);
        graphShareDescrView = findViewById(R.id.graphShareProdDescrTextView);
        scriptShareTitleView = findViewById(R.id.scriptShareProdTitleTextView);
        scriptShareDescrView = findViewById(R.id.scriptShareProdDescrTextView);
        graphOpenSaveTitleView = findViewById(R.id.graphOpenSaveProdTitleTextView);
        graphOpenSaveDescrView = findViewById(R.id.graphOpenSaveProdDescrTextView);
        scriptOpenSaveTitleView = findViewById(R.id.scriptOpenSaveProdTitleTextView);
        scriptOpenSaveDescrView = findViewById(R.id.scriptOpenSaveProdDescrTextView);
        scriptUndoRedoTitleView = findViewById(R.id.scriptUndoRedoProdTitleTextView);
        scriptUndoRedoDescrView = findViewById(R.id.scriptUndoRedoProdDescrTextView);
        scriptRunLineTitleView = findViewById(R.id.scriptRunLineProdTitleTextView);
        scriptRunLineDescrView = findViewById(R.id.scriptRunLineProdDescrTextView);
        graph3rdTitleView = findViewById(R.id.graph3rdExpressionProdTitleTextView);
        graph3rdDescrView = findViewById(R.id.graph3rdExpressionProdDescrTextView);
        settingsPrefixTitleView = findViewById(R.id.settingsPrefixProdTitleTextView);
        settingsPrefixDescrView = findViewById(R.id.settingsPrefixProdDescrTextView);
        startupScriptTitleView = findViewById(R.id.settingsStartupScriptProdTitleTextView);
        startupScriptDescrView = findViewById(R.id.settingsStartupScriptProdDescrTextView);
        removeAdsTitleView = findViewById(R.id.scalarRemoveAdsProdTitleTextView);
        removeAdsDescrView = findViewById(R.id.scalarRemoveAdsProdDescrTextView);
        proTitleView = findViewById(R.id.scalarProProdTitleTextView);
        proDescrView = findViewById(R.id.scalarProProdDescrTextView);

        logoImage = findViewById(R.id.scalarLogoInTheCorner);
        AnimationHelper.rotateAndSetClick(self, logoImage);

        floatingImage = findViewById(R.id.menuOpenButton);
        AnimationHelper.makeDraggable(self, floatingImage);

        // If BillingHelper has no client, or no details for a SKU, at this point, that row is left
        // unlabeled and without a listener. refreshPrices can label it later but does not attach a
        // listener.
        bindAllProducts();

        // The Pro button opens a store page through UiHelper instead of a billing flow. It records
        // both an analytics screen event and a tracked event.
        proBuyButton.setOnClickListener(new View.OnClickListener()
        {
            final Animation zoomIn = AnimationUtils.loadAnimation(
                    self, R.anim.zoom_in);
            @Override
            public void onClick(View v)
            {
                UiHelper.hapticTap();
                proBuyButton.startAnimation(zoomIn);
                AnalyticsLogger.logScreenEvent(self,
                        EventNames.proBuy, ActionKeys.clickEventKey);
                UiHelper.trackEvent(self, AnalyticsKeys.proBannerTapped);
                UiHelper.openProStore(self);
            }
        });

        // Recorded once per creation, after all views are wired.
        UiHelper.trackEvent(self, AnalyticsKeys.purchaseScreenOpened);
    }

    @Override
    public void onDestroy()
    {
        // Clears the flag, closes the dialog, saves purchase state and releases BillingHelper's
        // hold on this activity, all before the base class tears down.
        running = false;
        dismissLoadingDialog();
        BillingHelper.savePurchaseState();
        BillingHelper.releaseActivity();
        super.onDestroy();
    }

    @Override
    public void onStop()
    {
        // Runs on every stop, so purchase state is saved here and may be saved again in onDestroy.
        running = false;
        dismissLoadingDialog();
        BillingHelper.savePurchaseState();
        super.onStop();
    }
}
