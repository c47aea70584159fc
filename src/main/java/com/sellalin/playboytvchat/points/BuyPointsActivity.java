/*
 * Sells point bundles through Google Play billing using BillingProcessor, and shows them in a list
 * with the user's balance. When isLoggedIn2() holds, each onResume calls loadProducts, which
 * resets productGroupsModel and asks the server for the product groups. onMessage then copies the
 * active products into productList, refreshes the balance and asks Play for localized prices,
 * which are written back into the model before the adapter is notified. Tapping a row starts a
 * Play purchase. onProductPurchased sends the signed receipt to ReceiptVerifier, whose success
 * path consumes the purchase, shows a completion dialog and reloads products so the new balance
 * appears.
 */
package com.sellalin.playboytvchat.points;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.controller.ConfigController;
import com.sellalin.playboytvchat.controller.DocumentController;
import com.sellalin.playboytvchat.controller.ProductGroupsParser;
import com.sellalin.playboytvchat.controller.TransactionsController;
import com.sellalin.playboytvchat.iap.MarketKeys;
import com.sellalin.playboytvchat.iap.c.Placeholder;
import com.sellalin.playboytvchat.login.LoginActivity;
import com.sellalin.playboytvchat.login.LoginModel;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.ProductGroupsModel;
import com.sellalin.playboytvchat.model.ProductIAPModel;
import com.sellalin.playboytvchat.registration.RegistrationActivity;
import com.sellalin.playboytvchat.request.ServerRequest;
import com.sellalin.playboytvchat.request.SimpleRequest;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.playboytvchat.video_chat.BaseVideoCall;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.SkuDetails;

import app.encoding.ByteEncoder;

import java.util.ArrayList;
import java.util.List;

public class BuyPointsActivity extends BaseVideoCall implements BillingProcessor.IBillingHandler
{
    /**
     * Taken from ApplicationModel in onCreate and again after the login screen returns (request
     * 4); updateBalanceView falls back to its wallet balance when the server gave none.
     */
    private LoginModel loginModel = null;
    /**
     * Filled by ProductGroupsParser during loadProducts and reset before each load, so a reload
     * never mixes old and new products; it holds the balance and the IAP products whose prices
     * Play fills in later.
     */
    private ProductGroupsModel productGroupsModel = new ProductGroupsModel();
    /**
     * Rows the adapter shows; null until onCreate sets an empty list, then replaced with the
     * model's active list in onMessage and again once Play prices arrive.
     */
    private List<ProductIAPModel> productList = null;

    /**
     * loadProducts sets only one of these two per load, depending on screen size.
     */
    private ServerRequest productsTask = null;
    private SimpleRequest productsCall = null;
    /**
     * Read from the launching intent's "BOOLEAN" extra; when true, the drawer icon is hidden and
     * back simply finishes this activity.
     */
    private boolean finishOnBack = false;

    /**
     * getCount and getView read the outer productList field rather than the list handed to super,
     * so replacing productList and calling notifyDataSetChanged is enough to show the new rows.
     */
    class ProductAdapter extends ArrayAdapter<ProductIAPModel>
    {
        ProductAdapter()
        {
            super(BuyPointsActivity.this, LayoutIds.buy_points_row, productList);
        }

        @Override
        public boolean areAllItemsEnabled()
        {
            return false;
        }

        @Override
        public int getCount()
        {
            // Returns 0 while productList is null, so the list can be drawn before any products
            // exist.
            int count = 0;
            if(productList != null) {
                count += productList.size();
            }

            return count;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup)
        {
            // Reuses the recycled row when the ListView supplies one and only inflates when it
            // does not.
            if(view == null) {
                view = getLayoutInflater().inflate(LayoutIds.buy_points_row, viewGroup, false);
            }

            ProductIAPModel productModel = null;
            // Guards against a position past the end of the list; in that case the row is returned
            // without being bound to a product.
            if(productList != null && position < productList.size()) {
                productModel = productList.get(position);
            }

            if(productModel != null)
            {
                String free = "";
                String points =  String.valueOf(productModel.getQuantity());
                String price = "";

                // free is empty, so the label is just the quantity; for example a quantity of 1750
                // shows "1750".
                points = free + points;
                if(productModel.hasPrice()) {
                    price = productModel.getPrice();
                }

                LinearLayout layout = (LinearLayout) view.findViewById(IdIds.buy_points_layout);
                layout.setVisibility(View.VISIBLE);
                // Clicks on the inner layout go to buyProductAt with the adapter position of this
                // row.
                layout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        buyProductAt(position);
                    }
                });


                TextView points_text = (TextView) view.findViewById(IdIds.points_text);
                AppUtils.applyTypeface(BuyPointsActivity.this, points_text, Typeface.NORMAL);
                points_text.setText(points);

                TextView price_text = (TextView) view.findViewById(IdIds.price_text);
                AppUtils.applyTypeface(BuyPointsActivity.this, price_text, Typeface.NORMAL);

                TextView for_text = (TextView) view.findViewById(IdIds.for_text);
                AppUtils.applyTypeface(BuyPointsActivity.this, for_text, Typeface.NORMAL);

                // The price stays empty until Play returns SKU details, so the "for" label is
                // hidden until then; once a price exists it is bolded through Html.fromHtml.
                if(price.length() > 0) {
                    price = "<b>" + price + "</b>";
                    for_text.setVisibility(View.VISIBLE);
                }
                else {
                    for_text.setVisibility(View.GONE);
                }

                price_text.setText(Html.fromHtml(price));

                View saveLayout = (View) view.findViewById(IdIds.save_layout);
                TextView free_points_text = (TextView) view.findViewById(IdIds.free_points_text);
                AppUtils.applyTypeface(BuyPointsActivity.this, free_points_text, Typeface.NORMAL);

                ImageView coin = (ImageView) view.findViewById(IdIds.buy_points_row_coin);
                // Picks the coin art by quantity tier: 7000 or more gives bundle_4, 3500 to 6999
                // gives bundle_3, 1750 to 3499 gives bundle_2, and anything lower or a null
                // quantity keeps bundle_1. For example, 3500 gives bundle_3 and 1749 gives
                // bundle_1.
                int coinIcon = DrawableIds.points_bundle_1;
                Integer amount = productModel.getQuantity();
                if(amount!=null){
                    if(amount >= 7000)
                        coinIcon = DrawableIds.points_bundle_4;
                    else if(amount >= 3500)
                        coinIcon = DrawableIds.points_bundle_3;
                    else if(amount >= 1750)
                        coinIcon = DrawableIds.points_bundle_2;
                }
                coin.setImageResource(coinIcon);

                // The savings badge is hidden on every bound row.
                saveLayout.setVisibility(View.GONE);
            }

            return view;
        }
    }

    private ListView listView;
    private ProductAdapter productAdapter;

    private BillingProcessor billingProcessor;
    private List<SkuDetails> skuDetails;

    public BuyPointsActivity()
    {
        new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(productsTask != null) {
                    productsTask.cancel();
                }
                else if(productsCall != null) {
                    productsCall.cancel();
                }
            }
        };
        new Object() {};
    }

    /**
     * Collects the product IDs from productList and asks Play for their details asynchronously, so
     * productList must be non-null and billingProcessor created before this runs; despite the
     * name, it is called from onMessage. In the callback, each returned price is stored in the
     * model by product ID, then productList is rebuilt from the model so the rows pick up the
     * prices. If the adapter or the details are null, or Play reports an error, the rows keep
     * showing no price.
     */
    private void refreshOnResume()
    {
        ArrayList<String> skus = new ArrayList<String>();

        for (ProductIAPModel product : productList)
        {
            skus.add(product.getProductID());
            String message = product.getProductID() + " added";
        }

        // request the store prices for the product ids
        billingProcessor.getPurchaseListingDetailsAsync(skus, new BillingProcessor.ISkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(List<SkuDetails> products)
            {
                skuDetails = products;


                if(productAdapter != null && skuDetails != null)
                {

                    for (SkuDetails details : skuDetails)
                    {
                        String message = "SKU: " + details.productId + " for: " + details.priceText;

                        productGroupsModel.updateIAPProductPrice(details.productId, details.priceText);
                    }

                    productList = productGroupsModel.getIapActiveList();


                    productAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSkuDetailsError(String error) {
            }
        });
    }

    /**
     * Refreshes the balance and wires the header buttons: login opens request 4, registration
     * opens request 5, refresh reloads products, and info opens dialog 19, whose positive button
     * onPositiveClick turns into a feedback email. Called from onCreate and again after the login
     * screen returns.
     */
    private void setupButtons()
    {
        updateBalanceView();

        Button login = (Button) findViewById(IdIds.points_btn_login);
        Button registration = (Button) findViewById(IdIds.points_btn_registration);
        ImageView refresh = (ImageView) findViewById(IdIds.buy_points_btn_refresh);
        ImageView btnInfo = (ImageView) findViewById(IdIds.buy_points_btn_info);

        AppUtils.applyTypeface(this, login, Typeface.NORMAL);
        AppUtils.applyTypeface(this, registration, Typeface.NORMAL);

        login.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                openActivityForResult(LoginActivity.class, 4, null);

                sessionState.logEvent("Login", "select_login", "from_points");
            }
        });

        registration.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                openActivityForResult(RegistrationActivity.class, 5, null);

                sessionState.logEvent("Login", "select_join", "from_points");
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadProducts();
            }
        });


        btnInfo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                showTwoButtonDialog(19, getString(StringIds.buying_points_title), getString(StringIds.buying_points_body), getString(StringIds.contact_us), getString(StringIds.close));
            }
        });
    }


    /**
     * Chooses among three sources: the server balance in productGroupsModel, which is also copied
     * into the shared login model's user when logged in; otherwise the stored wallet balance of a
     * logged-in user; otherwise the login intro text, with the title hidden. For example, a server
     * balance of 120 shows "120 POINTS".
     */
    private void updateBalanceView()
    {
        TextView title_value = (TextView) findViewById(IdIds.buy_points_title_value);
        AppUtils.applyTypeface(this, title_value, Typeface.BOLD);

        TextView title = (TextView) findViewById(IdIds.buy_points_title);
        showViewAnimated(IdIds.buy_points_title, false);
        AppUtils.applyTypeface(this, title, Typeface.BOLD);
        title.setText(title.getText().toString().toUpperCase());

        if(productGroupsModel.getBalance() != null)
        {
            String balance = "" + productGroupsModel.getBalance() + " " + getString(StringIds.points).toUpperCase();
            title_value.setText(balance);

            if(isLoggedIn2())
            {
                LoginModel loginModel = ApplicationModel.getInstance().getLoginModel();
                loginModel.getUserModel().setWalletBalance(productGroupsModel.getBalance());
            }
        }
        else if(loginModel.isLoggedIn() && loginModel.getUserModel() != null)
        {
            String balance = "" + loginModel.getUserModel().getWalletBalance() + " " + getString(StringIds.points).toUpperCase();
            title_value.setText(balance);
        }
        else{
            title_value.setText(getString(StringIds.points_login_intro));
            hideViewAnimated(IdIds.buy_points_title, false);
        }
    }

    /**
     * Posts the notification to the UI thread, so it is safe to call from whichever thread
     * delivers the request callback.
     */
    private void notifyAdapterChanged()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                productAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Package-private so PurchaseCompletedDialog can refresh the balance after a verified
     * purchase.
     */
    final void reloadProducts()
    {
        loadProducts();
    }

    /**
     * The login buttons and the earn-points button are shown in opposite states; onResume runs
     * this again so a login made elsewhere takes effect.
     */
    private void updateLoginLayout()
    {
        if(isLoggedIn2())
        {
            hideViewAnimated(IdIds.points_login_layout, false);
            showViewAnimated(IdIds.points_btn_earn_points, false);
        }
        else
        {
            showViewAnimated(IdIds.points_login_layout, false);
            hideViewAnimated(IdIds.points_btn_earn_points, false);
        }
    }


    /**
     * Uses only indexes below the list size and only active products. It starts the Play flow
     * before logging, with the quantity as the label; for example, 1750 logs "1750_pts".
     */
    private void buyProductAt(int index)
    {
        if(productList.size() > index)
        {
            ProductIAPModel productModel = productList.get(index);
            if(productModel != null && productModel.isActive()) {
                performGooglePurchase(productModel);
                sessionState.logEvent("Buy_Points", "select_topup_amount", productModel.getQuantity().toString() + "_pts");
                sessionState.logEvent("Buy_Points", "topup_attempt", "google_play");
            }
        }
    }

    /**
     * Only the info dialog's request 19 acts on the positive button here.
     */
    @Override
    protected void onPositiveClick(int requestCode)
    {
        switch(requestCode)
        {
            case 19:
                BaseActivity.sendFeedbackEmail( this, StringIds.support_email_address);
                break;
        }
    }

    /**
     * Consumes the verified purchase through Play so the same consumable product can be bought
     * again, and sets consumeSucceeded once Play confirms. ReceiptSuccessTask calls this after the
     * server accepts the receipt.
     */
    final void consumePurchase(String productId)
    {
        billingProcessor.consumePurchaseAsync(productId, new BillingProcessor.IPurchasesResponseListener()
        {
                @Override
                public void onPurchasesSuccess()
                {
                    consumeSucceeded = true;
                }

                @Override
                public void onPurchasesError()
                {
                }
        });
    }

    /**
     * Request 21 reloads products to show the new balance. Request 4, the login screen, reloads
     * the login model and rebuilds the buttons and balance, whatever the result code. Any other
     * code, including registration's 5, is handled only by super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 21)
        {
            // reload the products so we see the new balance value
            reloadProducts();
        }
        else if(requestCode == 4)
        {
            // retrieve the login model
            loginModel = (LoginModel)ApplicationModel.getInstance().getLoginModel();

            // update the button labels.
            setupButtons();
        }

    }

    @Override
    public void onBackPressed()
    {
        if(finishOnBack)
        {
            finish();
        }
        else
        {
            super.onBackPressed();
        }
    }


    /**
     * Order matters here. The readiness check returns before any views or billing exist.
     * billingProcessor is created before the list can start purchases. productList is set before
     * ProductAdapter passes it to super. The header is added before setAdapter, which older
     * Android versions require.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if(redirectToLauncherIfNotReady())
            return;


        // retrieve the login model
        loginModel = (LoginModel)ApplicationModel.getInstance().getLoginModel();

        requestNoTitleWindow();
        setContentView(LayoutIds.buy_points);

        billingProcessor = new BillingProcessor(this, MarketKeys.getMarketKey(this), this);

        // When the caller asks for it, back finishes this screen instead of taking the default
        // path, and the drawer icon is hidden below.
        finishOnBack = getIntent().getBooleanExtra("BOOLEAN", false);

        TextView header_title = (TextView) findViewById(IdIds.header_title);
        AppUtils.applyTypeface(this, header_title, Typeface.BOLD);

        productList = new ArrayList<>();

        if(finishOnBack)
            hideViewAnimated(IdIds.header_ic_drawer, false);

        listView = (ListView) findViewById(IdIds.listview);

        ViewGroup header = (ViewGroup)getLayoutInflater().inflate(LayoutIds.buy_points_list_header, listView, false);
        if (header != null)
        {
            TextView points_title = (TextView) header.findViewById(IdIds.buy_points_list_header_title);
            AppUtils.applyTypeface(this, points_title, Typeface.BOLD);

            TextView points_body = (TextView) header.findViewById(IdIds.buy_points_list_header_body);
            AppUtils.applyTypeface(this, points_body, Typeface.NORMAL);

            ((ListView) listView).addHeaderView(header);
        }

        setActionButtons(-1, -1, -1);

        String pts = getString(StringIds.points).toUpperCase();
        setHeaderTitle(pts);

        setupButtons();

        // setup the list adapter
        productAdapter = new ProductAdapter();
        listView.setAdapter(productAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                buyProductAt(position);
            }
        });

        sessionState.logScreen("points");
    }


    /**
     * Releases the billing connection only if one was created; it stays null when onCreate
     * returned early on the readiness redirect.
     */
    @Override
    protected void  onDestroy()
    {
        super.onDestroy();
        if (billingProcessor != null)
        {
            billingProcessor.release();
        }

        if (iapCallback != null)
        {
            iapCallback.notImplemented();
            throw null;
        }
    }

    /**
     * Reloads on every resume, so the balance and products are fresh after returning from login,
     * registration or other screens.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // load the products
        loadProducts();

        // setup the layout
        updateLoginLayout();
    }


    @Override
    public void onStart()
    {
        super.onStart();
    }


    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Handles a finished product request: by now ProductGroupsParser has filled
     * productGroupsModel. The balance view and the Play price request run on the UI thread, and
     * the adapter is notified right away so rows show before their prices arrive.
     */
    @Override
    public void onMessage(String message)
    {
        dismissProgress();

        // create the simple list
        productList = productGroupsModel.getIapActiveList();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateBalanceView();
                refreshOnResume();
            }
        });

        notifyAdapterChanged();
    }

    /**
     * Does nothing for a user who is not logged in. Large screens fetch through DocumentController
     * and others through ConfigController, both with the same combined-products endpoint and a
     * parser bound to productGroupsModel. The progress dialog shown here is dismissed in onMessage
     * or onFailure.
     */
    private void loadProducts()
    {
        if(isLoggedIn2())
        {
            productGroupsModel.reset();

            if(BaseActivity.isLargeScreen(this)) {
                DocumentController documentController = DocumentController.getInstance();
                productsCall = documentController.fetchDocument(this, this, "payment/products?combined=1", new ProductGroupsParser(productGroupsModel));
            }
            else {
                ConfigController configController = ConfigController.getInstance();
                productsTask = configController.requestWithContext(this, this, "payment/products?combined=1", new ProductGroupsParser(productGroupsModel));
            }
            showProgress(getString(StringIds.downloading), false);
        }
    }

    private Placeholder iapCallback;
    /**
     * Set to true by consumePurchase's success callback.
     */
    boolean consumeSucceeded;

    @Override
    public void onPurchaseHistoryRestored()
    {
    }

    /**
     * Once billing is ready, asks the library to refresh its record of owned purchases from
     * Google.
     */
    @Override
    public void onBillingInitialized()
    {
        billingProcessor.loadOwnedPurchasesFromGoogleAsync(new BillingProcessor.IPurchasesResponseListener()
        {
                @Override
                public void onPurchasesSuccess()
                {
                }

                @Override
                public void onPurchasesError()
                {
                }
        });
    }

    /**
     * Sends nothing when details is null. Otherwise it takes the raw purchase JSON and its
     * signature, passes each through ByteEncoder.encode, and posts them as "receipt" and
     * "signature" to payment/verify with a TransactionsController parser.
     * ReceiptVerifier.notifyStatus then decides between the success and failure paths.
     */
    private void notifyServerOfPurchase2(String productID, PurchaseInfo details)
    {
        String message = "notifyServerOfPurchase(): " + productID;

        if(details != null) {
            // get the receipt
            String data = details.responseData;
            String signature = details.signature;
            message = "notifyServerOfPurchase(): DATA:" + data + "/nSignature: " + signature;

            String dataBytes = new String(ByteEncoder.encode(data.getBytes()));
            String signatureBytes = new String(ByteEncoder.encode(signature.getBytes()));

            // send the encoded receipt and signature to the server for verification
            List<String[]> receipt = new ArrayList<String[]>();
            receipt.add(new String[]{"receipt", dataBytes});
            receipt.add(new String[]{"signature", signatureBytes});

            ReceiptVerifier task = new ReceiptVerifier(this, this, productID);
            task.setFullUrl("payment/verify?");
            task.setParams(receipt);
            task.setParser(new TransactionsController());
            task.setUsePost(true);
            task.execute();
        }
    }

    /**
     * Returns without logging when Play gives no purchase details. The "receipt sent" and
     * "successful" events are logged as soon as verification starts, not when it finishes, and
     * "topup_successful" only when the product ID is non-empty.
     */
    @Override
    public void onProductPurchased(String productID, PurchaseInfo details)
    {
        String message = "onProductPurchased: " + productID;
        if(details==null)
            return;

        message = "Response: " + details.responseData;

        notifyServerOfPurchase2(productID, details);

        sessionState.logEvent("Buy_Points", "topup_receipt_sent", "google_play");
        if((productID!=null) && (0 < productID.length()))
            sessionState.logEvent("Buy_Points", "topup_successful", productID);
    }

    /**
     * Maps each listed billing error code to its analytics label, for example 1 to topup_cancelled
     * and 3 to billing_unavailable; any other code logs nothing.
     */
    @Override
    public void onBillingError(int errorCode, Throwable error)
    {
        String message = "onBillingError: " + errorCode;
        if(1 == errorCode)
            sessionState.logEvent("Buy_Points", "topup_cancelled", "google_play");
        else if(3 == errorCode)
            sessionState.logEvent("Buy_Points", "topup_failed", "billing_unavailable");
        else if(6 == errorCode)
            sessionState.logEvent("Buy_Points", "topup_failed", "error");
        else if(101 == errorCode)
            sessionState.logEvent("Buy_Points", "topup_failed", "failed_to_initialize");
        else if(110 == errorCode)
            sessionState.logEvent("Buy_Points", "topup_failed", "other_error");
    }

    /**
     * Skips the error dialog when the activity is already finishing, since there would be no live
     * window to show it in.
     */
    @Override
    public void onFailure(String errorMessage, Exception error)
    {
        dismissProgress();
        if(!isFinishing())
            BaseActivity.showException(this, error);
    }


    /**
     * Starts the Play purchase flow; the outcome comes back through onProductPurchased or
     * onBillingError.
     */
    private void performGooglePurchase(ProductIAPModel productModel)
    {
        String message = "performGooglePurchase: " + productModel.getProductID();
        String productID = productModel.getProductID();

        billingProcessor.purchase(this, productID);
    }

}
