/*
 * Lists membership plans, sells them through Google Play billing and then has the server verify
 * each receipt. onCreate builds the list with a header and a footer and starts the
 * BillingProcessor. For a logged-in user it calls loadProducts; otherwise a login button opens
 * LoginActivity, and a successful login result reloads the products. When the products arrive,
 * onMessage builds the adapter, and refreshOnResume asks Play for the price of each plan that has
 * a Google product. A tap on a plan calls startPurchase. onProductPurchased then posts the encoded
 * receipt through one of two request types, and their success handlers consume the purchase, close
 * the wait dialog and finish with RESULT_OK.
 */
package com.sellalin.playboytvchat.user_managment.premium;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.controller.ConfigController;
import com.sellalin.playboytvchat.controller.DocumentController;
import com.sellalin.playboytvchat.controller.ProductsController;
import com.sellalin.playboytvchat.controller.TransactionsController;
import com.sellalin.playboytvchat.iap.MarketKeys;
import com.sellalin.playboytvchat.login.LoginActivity;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.MembershipGoogleProduct;
import com.sellalin.playboytvchat.model.MembershipProductGroupModel;
import com.sellalin.playboytvchat.model.MembershipProductsModel;
import com.sellalin.playboytvchat.model.NetworkState;
import com.sellalin.playboytvchat.ui.PremiumPlanAdapter;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.SkuDetails;

import app.encoding.ByteEncoder;

import java.util.ArrayList;
import java.util.List;

public class PremiumUpgradeActivity extends BaseActivity implements BillingProcessor.IBillingHandler {

    private ListView listView;
    /**
     * Stays null until populateProductGroups finds groups; refreshOnResume and the item click path
     * both depend on it.
     */
    private PremiumPlanAdapter adapter;
    /**
     * The shared membership products model from ApplicationModel; prices returned by Play are
     * written back into it.
     */
    private MembershipProductsModel productsModel;

    /**
     * Created in onCreate with this activity as its billing handler, and released in onDestroy.
     */
    private BillingProcessor billingProcessor;

    private ProgressDialog purchaseProgressDialog = null;

    /**
     * Set to true when a consumePurchase call succeeds.
     */
    boolean billingReady;

    /**
     * The last listing Play returned for the queried products; it may be null.
     */
    private List<SkuDetails> skuDetails;

    /**
     * The dialog is indeterminate and cancelable. It is kept in purchaseProgressDialog so that
     * dismissProgress2 can close it after receipt verification.
     */
    private void showProgressDialog(String message) {

        purchaseProgressDialog = ProgressDialog.show(this, null,
                message, true, true);
    }


    /**
     * Collects the Play product ids of the groups that have a Google product and asks Play
     * asynchronously for their listing details. The answer writes each localized price into
     * productsModel and reloads the adapter from the model. The method returns at once while no
     * adapter has been built.
     */
    private void refreshOnResume() {

        if(adapter == null) return;

        ArrayList<String> productIds = new ArrayList<String>();

        List<MembershipProductGroupModel> groups = adapter.getGroups();

        List<MembershipGoogleProduct> products = new ArrayList<MembershipGoogleProduct>();

        for(MembershipProductGroupModel m : groups) {

            // Groups without a Google product cannot be bought here, so they are left out of the
            // price query.
            if( ! m.hasGoogleProduct()) continue;;

            products.add(m.getGoogleProduct());
        }

        for(MembershipGoogleProduct m : products) {

            productIds.add(m.getProductId());

            String message = m.getProductId() + " added";
        }

        billingProcessor.getPurchaseListingDetailsAsync(productIds, new BillingProcessor.ISkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(List<SkuDetails> skuDetails) {

                PremiumUpgradeActivity.this.skuDetails = skuDetails;

                // If either the adapter or the answer from Play is null, the list is kept in the
                // field but the view is not refreshed.
                if(adapter == null || skuDetails == null) return;

                for(SkuDetails s : skuDetails) {

                    String message = "SKU: " + s.productId + " for: " + s.priceText;

                    // Prices are matched by product id: a SKU with productId p and a priceText
                    // from Play replaces the shown price of p's group.
                    productsModel.updateIAPProductPrice(s.productId, s.priceText);

                }

                List<MembershipProductGroupModel> groups = productsModel.getProductGroups();

                // The adapter is given the model's groups again rather than patched in place, so
                // the new prices appear after notifyDataSetChanged.
                adapter.setGroups(groups);

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSkuDetailsError(String error) {

                String message = "onSkuDetailsError: " + error;

            }
        });
    }


    /**
     * Closes the receipt wait dialog that showProgressDialog opened; it does nothing if no
     * purchase has started.
     */
    final void dismissProgress2() {

        if (purchaseProgressDialog != null) {
            purchaseProgressDialog.dismiss();
        }
    }


    /**
     * Builds the adapter only when the model has groups, and sorts them first; with no groups the
     * adapter stays null and refreshOnResume exits early.
     */
    private void populateProductGroups() {

        if(productsModel.hasProductGroups()) {

            productsModel.sortProducts();

            List<MembershipProductGroupModel> productGroups = productsModel.getProductGroups();

            String message = productGroups.size() + " product groups";

            adapter = new PremiumPlanAdapter(this, productGroups);

            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id){

                    // The header view takes the first list position
                    if(hasHeader) {

                        // Example: with the header present, list position 3 maps to group index 2,
                        // and a tap on the header at position 0 is ignored.
                        if(position == 0) return;
                        else position--;
                    }
                    selectProduct(position, id);
                }
            });
        }
    }


    /**
     * Set in onCreate when the header inflates, so that the click listener shifts positions by
     * one.
     */
    boolean hasHeader = false;


    /**
     * When visible, a tap on the login/join button opens LoginActivity with request code 4, which
     * onActivityResult handles.
     */
    private void showLoginButton(boolean visible) {

        Button btn = (Button) findViewById(IdIds.premium_feature_login_btn);

        if(visible) {

            btn.setText(getString(StringIds.login) + " / " + getString(StringIds.join));

            btn.setVisibility(View.VISIBLE);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    openActivityForResult(LoginActivity.class, 4, null);
                }
            });
        }
        else {

            btn.setVisibility(View.GONE);
        }
    }


    /**
     * Shows a progress indicator and requests the products path. Large screens append "=1" to the
     * combined parameter and use DocumentController. Other screens send the combined parameter
     * with no value and use ConfigController.
     */
    private void loadProducts() {

        showProgress(getString(StringIds.downloading), true);

        String path;
        ProductsController controller;

        if(BaseActivity.isLargeScreen(this)) {

            path = "payment_membership/products?combined";
            path += "=1";
            controller = new ProductsController();
            DocumentController.getInstance().fetchDocument(this, this, path, controller);
        }
        else {

            path = "payment_membership/products?combined";
            controller = new ProductsController();
            ConfigController.getInstance().requestWithContext(this, this, path, controller);
        }

    }


    /**
     * Consumes the purchased product asynchronously once the server has accepted the receipt;
     * billingReady changes only when the consume succeeds.
     */
    final void consumePurchase(String id) {

        billingProcessor.consumePurchaseAsync(id, new BillingProcessor.IPurchasesResponseListener(){
            @Override
            public void onPurchasesSuccess() {

                billingReady = true;
            }
            @Override
            public void onPurchasesError() {
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request code 4 is the one passed when opening LoginActivity.
        if(requestCode == 4) {

            if(resultCode == RESULT_OK) {

                // Once the user is logged in, the login button is hidden and the products are
                // fetched just as on a logged-in start.
                showLoginButton(false);

                loadProducts();
            }
        }
        else if(requestCode == 21) {

            // Success is passed on only when the returned intent carries a PURCHASE_RESULT of 200;
            // a missing extra reads as 0 and is ignored.
            if (data != null) {

                int purchase = data.getIntExtra("PURCHASE_RESULT", 0);

                if (purchase == 200) {

                    setResult(RESULT_OK);

                    finish();
                }
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When the base class redirects to the launcher, none of the setup below runs, so
        // billingProcessor stays null.
        if(redirectToLauncherIfNotReady()) return;

        requestNoTitleWindow();

        setContentView(LayoutIds.premium_upgrade_layout);

        setActionButtons(-1, -1, -1);

        setHeaderTitle(getString(StringIds.premium_membership).toUpperCase());

        hideViewAnimated(IdIds.header_ic_drawer, false);

        AppUtils.applyTypeface(this, (TextView) findViewById(IdIds.header_title), 1);

        listView = (ListView) findViewById(IdIds.listview);

        // This activity is the processor's IBillingHandler, so purchase, error and initialization
        // callbacks come back to the methods below.
        billingProcessor = new BillingProcessor(this, MarketKeys.getMarketKey(this), this);

        // Initialize billing

        billingProcessor.initialize();

        productsModel = ApplicationModel.getInstance().getMembershipProductsModel();

        // Header

        LayoutInflater layoutInflater = getLayoutInflater();

        // Inflated with listView as the parent but not attached to it, so addHeaderView can add
        // it; the header takes list position 0.
        ViewGroup header = (ViewGroup) layoutInflater.inflate(LayoutIds.premium_upgrade_header, listView, false);

        if(header != null) {

            hasHeader = true;

            AppUtils.applyTypeface(this, (TextView) header.findViewById(IdIds.premium_upgrade_header_title), 1);

            listView.addHeaderView(header);
        }

        // Footer

        ViewGroup footer = (ViewGroup) layoutInflater.inflate(LayoutIds.premium_upgrade_footer, listView, false);

        if(footer != null) {

            AppUtils.applyTypeface(this, (TextView) footer.findViewById(IdIds.premium_upgrade_footer_title), 1);

            listView.addFooterView(footer);
        }

        initViews();

        // Products are loaded only for a logged-in user; otherwise the login button waits for the
        // request code 4 result.
        if (isLoggedIn()) {

            loadProducts();
        }
        else {

            showLoginButton(true);
        }

        // Analytics
        screenTracker.trackScreen("upgrade");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();

        // The null check covers an onCreate that returned early at the launcher redirect, before
        // the processor was created.
        if (billingProcessor != null) {

            billingProcessor.release();
        }


    }


    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    private void initViews() {
    }


    /**
     * Dismisses the progress indicator and then posts the list work to the UI thread, where the
     * adapter must exist before refreshOnResume can query prices.
     */
    @Override
    public void onMessage(String docId) {

        dismissProgress();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                populateProductGroups();

                refreshOnResume();
            }
        });
    }


    /**
     * Posts the receipt pairs to the verify endpoint with ReceiptVerifyTaskChecked, whose outcomes
     * go to the Retry handlers; this path is used when the network state is not enabled.
     */
    private void runReceiptTask(String endpoint, String productId, List<String[]> pairs) {

        ReceiptVerifyTaskChecked o = new ReceiptVerifyTaskChecked(this, this, productId);

        o.setFullUrl(endpoint);

        o.setParams(pairs);

        o.setHandler(new TransactionsController());

        o.setPost(true);

        o.execute();
    }


    @Override
    public void onBillingInitialized() {

        // After billing initializes, owned purchases are loaded from Google; both outcomes are
        // ignored here.
        billingProcessor.loadOwnedPurchasesFromGoogleAsync(new BillingProcessor.IPurchasesResponseListener() {

            @Override
            public void onPurchasesSuccess() {

            }


            @Override
            public void onPurchasesError() {

            }
        });
    }


    /**
     * Called when a product has been purchased
     *
     * @param productId   purchased product id
     * @param transactionDetails details of the purchase
     */
    @Override
    public void onProductPurchased(String productId, PurchaseInfo transactionDetails) {

        String message = "onProductPurchased: " + productId;

        notifyServerOfPurchase4(productId, transactionDetails);

        // Analytics

        screenTracker.trackEvent("Upgrade", "upgrade_receipt_sent", "google_play");

        // A null or empty product id still sends the receipt but does not track the success event.
        if(productId != null && productId.length() > 0) {

            screenTracker.trackEvent("Upgrade", "upgrade_successful", productId);
        }
    }



    /**
     * Opens the wait dialog, then encodes the purchase response data and the signature with
     * ByteEncoder and sends them as the receipt and signature pairs. With null details no request
     * is sent.
     */
    private void notifyServerOfPurchase4(String productId, PurchaseInfo details) {

        String message = "notifyServerOfPurchase(): " + productId;

        showProgressDialog(getString(StringIds.please_wait));

        if(details != null) {

            String data = details.responseData;

            String signature = details.signature;

            message = "notifyServerOfPurchase(): DATA:" + data + "/nSignature: " + signature;

            // Both strings are turned into bytes with the platform's default charset before
            // encoding.
            String dataEncoded = new String(ByteEncoder.encode(data.getBytes()));
            String sigEncoded = new String(ByteEncoder.encode(signature.getBytes()));


            List<String[]> items = new ArrayList<String[]>();

            items.add(new String[]{"receipt", dataEncoded});
            items.add(new String[]{"signature", sigEncoded});

            // The network state selects which request type verifies the receipt
            if(NetworkState.factory.get(this).isEnabled()) {

            	// Both branches post the same pairs to the same endpoint; only the request class
            	// differs, and so does the set of handlers that react.
            	runReceiptTaskAlt("payment_membership/verify?", productId, items);
            }
            else {

            	runReceiptTask("payment_membership/verify?", productId, items);
            }

        }
    }


    /**
     * Called when a purchase error occurred
     *
     * @param errorCode an error code
     * @param error     an error object
     */
    @Override
    public void onBillingError(int errorCode, Throwable error) {

        String message = "onBillingError: " + errorCode;

        // Only codes 1, 3 and 6 are tracked, as cancelled, billing unavailable and error; any
        // other code is ignored.
        if(errorCode == 1) {

            screenTracker.trackEvent("Upgrade", "upgrade_cancelled", "google_play");
        }
        else if(errorCode == 3) {

            screenTracker.trackEvent("Upgrade", "upgrade_failed", "billing_unavailable");
        }
        else if (errorCode == 6) {

            screenTracker.trackEvent("Upgrade", "upgrade_failed", "error");
        }

    }


    /**
     * Takes an index already shifted for the header. Positions past the last group are skipped by
     * the size check: with 3 groups, a footer tap arrives as 3 and does nothing.
     */
    public void selectProduct(int position, long id) {

        String message = "position " + position;

        if(adapter.getGroups().size() > position) {

            MembershipProductGroupModel m = adapter.getGroups().get(position);

            if(m.hasGoogleProduct()) {

                startPurchase(m.getGoogleProduct());

                // Analytics

                screenTracker.trackEvent("Upgrade", "select_upgrade_package", m.getQuantity() + "_mths_oneoff");
            }
            else {

                // A group with no Google product gets an error toast instead of a purchase.
                showToast(getString(StringIds.error), Toast.LENGTH_LONG);
            }
        }
    }


    /**
     * The title of the plan most recently sent to billing.
     */
    String productTitle;


    /**
     * Starts the Play purchase flow for the trimmed product id; the outcome comes back in
     * onProductPurchased or onBillingError.
     */
    private void startPurchase(MembershipGoogleProduct product) {

        productTitle = product.getTitle();

        billingProcessor.purchase(this, product.getProductId().trim());

        // Analytics

        screenTracker.trackEvent("Upgrade", "upgrade_attempt", "google_play");
    }


    /**
     * Hides the progress indicator opened by loadProducts and shows the exception to the user.
     */
    @Override
    public void onFailure(String message, Exception exception) {

        dismissProgress();

        showError(exception);
    }


    /**
     * Sends the same request as runReceiptTask but with ReceiptVerifyTask, whose outcomes go to
     * the non-retry handlers.
     */
    private void runReceiptTaskAlt(String endpoint, String productId, List<String[]> pairs) {

        ReceiptVerifyTask o = new ReceiptVerifyTask(this, this, productId);

        o.setFullUrl(endpoint);

        o.setParams(pairs);

        o.setHandler(new TransactionsController());

        o.setPost(true);

        o.execute();
    }


    @Override
    public void onPurchaseHistoryRestored() {
    }


}
