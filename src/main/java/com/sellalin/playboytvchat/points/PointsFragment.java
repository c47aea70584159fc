/*
 * Shows the user's points balance and the list of point bundles, and drives the Google Play
 * purchase of a bundle. PointsPresenterImpl fetches the products and calls back through
 * PointsView; showProducts fills PointsAdapter and asks the presenter for store prices through the
 * BillingProcessor, which must first be supplied with setBillingProcessor. A row click arrives as
 * onProgressChanged and starts billingProcessor.purchase. The billing result comes back through
 * onProductPurchased, which sends the receipt and signature to the server. A nonzero server status
 * consumes the purchase, shows a completion alert and reloads the products.
 */
package com.sellalin.playboytvchat.points;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.encoding.ByteEncoder;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.base.BaseFragment;
import com.sellalin.playboytvchat.controller.TransactionsController;
import com.sellalin.playboytvchat.q.BillingListener;
import com.sellalin.playboytvchat.q.ProgressListener;
import com.sellalin.playboytvchat.login.LoginActivity;
import com.sellalin.playboytvchat.login.LoginManager;
import com.sellalin.playboytvchat.model.NetworkState;
import com.sellalin.playboytvchat.model.ProductIAPModel;
import com.sellalin.playboytvchat.registration.RegistrationActivity;
import com.sellalin.playboytvchat.request.ServerRequest;
import com.sellalin.playboytvchat.request.SimpleRequest;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;

import java.util.ArrayList;
import java.util.List;

public class PointsFragment extends BaseFragment implements PointsView, BillingListener, ProgressListener {

    private ListView listView;
    private TextView pointsText, titleText;
    private PointsAdapter adapter;
    /**
     * Package-visible and read directly by PointsLoginListener; created in onCreate.
     */
    PointsPresenterImpl presenter;
    /**
     * Supplied through setBillingProcessor and null until then; price queries, purchases, consumes
     * and onBillingReleased all call into it.
     */
    private BillingProcessor billingProcessor;
    /**
     * Set to true when the consume that follows a verified receipt succeeds.
     */
    boolean purchaseCompleted;

    /**
     * Replaces the adapter's list; setItems itself also calls notifyDataSetChanged.
     */
    private void updateAdapter(List<ProductIAPModel> products) {
        adapter.setItems(products);
        adapter.notifyDataSetChanged();
    }

    /**
     * Re-runs the presenter's product fetch, whose onMessage also refreshes the balance; called
     * after a verified purchase.
     */
    final void reloadProducts() {
        presenter.onSessionRefresh();
    }

    /**
     * Consumes the bought product with Google Play after the server has accepted its receipt,
     * which lets the same bundle be bought again. The call is asynchronous, and an error leaves
     * purchaseCompleted unchanged.
     */
    final void consumePurchase(String productId) {
        billingProcessor.consumePurchaseAsync(productId, new BillingProcessor.IPurchasesResponseListener() {
            @Override public void onPurchasesSuccess() {
                purchaseCompleted = true;
            }

            @Override public void onPurchasesError() {
            }
        });
    }

    @Override
    public void showLoading() {
        // Shows a progress dialog with the downloading string while the presenter fetches
        // products; hideLoading dismisses it.
        showProgress(getBaseActivity().getString(StringIds.downloading), true);
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    @Override
    protected void onPositiveAction(int requestCode) {
        // 19 is the request code of the info alert from initViews, whose positive button is
        // contact_us, so this opens a support email; other codes, such as the purchase-completed
        // alert 20, do nothing here.
        if(requestCode == 19) {
            BaseActivity.sendFeedbackEmail(getBaseActivity(), StringIds.support_email_address);
        }
    }

    /**
     * The presenter must exist and have run onAttach before onCreateView, because initViews calls
     * updatePointsBalance, which reads the productGroups and loginModel that onAttach creates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new PointsPresenterImpl(this);
        presenter.onAttach();
    }

    @Override
    public void setPointsText(int balance) {
        // When isReady() is false the update is dropped; otherwise the change is posted with
        // runOnUiThread, so it runs on the UI thread whichever thread the presenter calls from.
        if (!isReady()) {
            return;
        }
        getHostActivity().runOnUiThread(() -> {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(titleText.getText().toString().toUpperCase());
            // A balance of zero or more is shown followed by the uppercased points string; for
            // example, 250 gives "250 " plus that string. The presenter passes -1 when it has no
            // balance, which shows the login intro and hides the title.
            if(balance >= 0) {
                pointsText.setText(balance + " " + getString(StringIds.points).toUpperCase());
            } else {
                pointsText.setText(getString(StringIds.points_login_intro));
                titleText.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showProductPrices(List<ProductIAPModel> products) {
        if (!isReady()) {
            return;
        }
        // Prices arrive after the list; replacing the list redraws every row with its price.
        getHostActivity().runOnUiThread(() -> updateAdapter(products));
    }

    /**
     * Sends the purchase receipt to the server for verification.
     * @param suffix
     */
    private void showPaymentDialog(String suffix, String productId, List<String[]> params) {
        // Started by notifyServerOfPurchase3 when NetworkState reports disabled; the result comes
        // back in ReceiptVerifyTask.notifyStatus or handleException.
        ReceiptVerifyTask task = new ReceiptVerifyTask(this, getBaseActivity(), productId);
        task.setFullUrl(suffix);
        task.setParams(params);
        task.setController(new TransactionsController());
        task.setShowProgress(true);
        task.execute();
    }

    /**
     * Wires the screen once per onCreateView and reads the first balance from the presenter before
     * any fetch has returned.
     */
    private void initViews(View view) {
        listView = (ListView)view.findViewById(IdIds.listview);
        ViewGroup header = (ViewGroup) getBaseActivity().getLayoutInflater().inflate(LayoutIds.buy_points_list_header, listView, false);
        if(header != null) {
            TextView title = (TextView) header.findViewById(IdIds.buy_points_list_header_title);
            AppUtils.applyTypeface(getBaseActivity(),title, Typeface.BOLD);
            TextView body = (TextView) header.findViewById(IdIds.buy_points_list_header_body);
            AppUtils.applyTypeface(getBaseActivity(),body, Typeface.NORMAL);
            // The header is added before setAdapter, which older Android releases require.
            listView.addHeaderView(header);
        }
        // The adapter starts empty and is filled when the presenter calls showProducts.
        adapter = new PointsAdapter(getBaseActivity(), new ArrayList<ProductIAPModel>(), this);
        listView.setAdapter(adapter);

        pointsText = (TextView)view.findViewById(IdIds.buy_points_title_value);
        AppUtils.applyTypeface(getBaseActivity(), pointsText, Typeface.BOLD);
        titleText = (TextView)view.findViewById(IdIds.buy_points_title);
        AppUtils.applyTypeface(getBaseActivity(), titleText, Typeface.BOLD);

        // Shows a balance at once from cached values, before the product fetch returns.
        presenter.updatePointsBalance();

        LinearLayout loginLayout = (LinearLayout) view.findViewById(IdIds.points_login_layout);
        Button loginButton = (Button) view.findViewById(IdIds.points_btn_login);
        Button registrationButton = (Button) view.findViewById(IdIds.points_btn_registration);
        ImageView refresh = (ImageView)view.findViewById(IdIds.buy_points_btn_refresh);
        ImageView info = (ImageView)view.findViewById(IdIds.buy_points_btn_info);

        AppUtils.applyTypeface(getBaseActivity(), loginButton, Typeface.NORMAL);
        AppUtils.applyTypeface(getBaseActivity(), registrationButton, Typeface.NORMAL);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request codes 4 and 5 come back through onActivityResult, which hands them to
                // LoginManager.
                startActivityForResult(LoginActivity.class, 4, null);
                analytics.trackEvent("Login", "select_login", "from_points");
            }
        });
        registrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(RegistrationActivity.class, 5, null);
                analytics.trackEvent("Login", "select_join", "from_points");
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-fetches products and balance on demand.
                presenter.refreshProducts();
            }
        });
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Alert 19; its contact_us button leads to onPositiveAction.
                showAlert(19, getString(StringIds.buying_points_title), getString(StringIds.buying_points_body), getString(StringIds.contact_us), getString(StringIds.close));
            }
        });

        // The login and registration buttons are visible only when isLoggedIn2() is false.
        if(BaseActivity.isLoggedIn2()) {
            loginLayout.setVisibility(View.GONE);
        } else {
            loginLayout.setVisibility(View.VISIBLE);
        }
        analytics.trackScreen("points");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.buy_points, container, false);
        // The layout's own header is hidden on this screen.
        LinearLayout header = (LinearLayout) view.findViewById(IdIds.header);
        header.setVisibility(View.GONE);
        initViews(view);
        // The product fetch starts only after initViews, so the adapter and texts exist when the
        // results arrive.
        presenter.onSessionRefresh();
        return view;
    }

    @Override
    public Activity getHostActivity() { return getBaseActivity(); }

    @Override
    public void showError(Exception exception, String message) {
        if (!isReady()) {
            return;
        }
        getHostActivity().runOnUiThread(() -> {
            BaseActivity.showException(getBaseActivity(), exception);
        });
    }

    /**
     * Builds the verification request from the purchase: responseData and signature are each
     * encoded with ByteEncoder and sent as the receipt and signature parameters to
     * payment/verify?. A null info sends nothing. When NetworkState reports enabled, the
     * SimpleRequest-based task runs; otherwise the ServerRequest-based one runs. Both report
     * success and failure the same way.
     */
    private void notifyServerOfPurchase3(String productId, PurchaseInfo info) {
        String transactionID = null;
        String signature = null;
        if (info != null) {
            transactionID = info.responseData;
            signature = info.signature;
            String receipt = new String(ByteEncoder.encode(transactionID.getBytes()));
            String sig = new String(ByteEncoder.encode(signature.getBytes()));

            String suffix = "payment/verify?";
            List<String[]> params = new ArrayList<>();
            params.add(new String[]{"receipt", receipt});
            params.add(new String[]{"signature", sig});

            if (NetworkState.factory.get(getBaseActivity()).isEnabled()) {
                showPaymentProgressDialog(suffix, productId, params);
            } else {
                showPaymentDialog(suffix, productId, params);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets LoginManager act on results from the login, registration and auto-login activities
        // started with codes 4, 5 and 41.
        LoginManager.instance.handleResult(requestCode);
    }

    @Override
    public void showLoginRequired() {
        if (!isReady()) {
            return;
        }
        // Clears the session with logout3. It then either starts a new login, whose outcome
        // PointsLoginListener handles, or, with no network, returns to the launcher and closes the
        // host activity.
        getBaseActivity().runOnUiThread(() -> {
            logout3();
            if (NetworkState.factory.get(getBaseActivity()).isEnabled()) {
                LoginManager.instance.login(getContext(), new PointsLoginListener(this));
            } else {
                openLauncher(true);
                getBaseActivity().finish();
            }
        });
    }

    @Override
    public void showProducts(List<ProductIAPModel> products) {
        if (!isReady()) {
            return;
        }
        getHostActivity().runOnUiThread(() -> {
            updateAdapter(products);
            // Prices are queried after the list is shown, so the rows appear at once and redraw
            // when showProductPrices delivers the prices; billingProcessor must already be set.
            presenter.queryProductPrices(billingProcessor);
        });
    }

    /**
     * Must be called before the products arrive and before any row is clicked.
     */
    public void setBillingProcessor(BillingProcessor billingProcessor) {
        this.billingProcessor = billingProcessor;
    }

    /**
     * on click in points adapter
     */
    @Override
    public void onProgressChanged(int id, int position) {
        // The id check keeps out other callers, and the position is checked against the adapter
        // count before indexing. Only non-null active products start a purchase. The analytics
        // label joins the quantity with "_pts", so 1750 gives "1750_pts".
        if (id == IdIds.buy_points_layout) {
            if (adapter != null && adapter.getCount() > position) {
                ProductIAPModel product = adapter.getItems().get(position);
                if (product != null && product.isActive()) {
                    performGooglePurchase(product);
                    analytics.trackEvent("Buy_Points", "select_topup_amount", product.getQuantity().toString() + "_pts");
                    analytics.trackEvent("Buy_Points", "topup_attempt", "google_play");
                }
            }
        }
    }

    private void performGooglePurchase(ProductIAPModel product) {
        String productID = product.getProductID();
        // The outcome arrives later through onProductPurchased or onBillingError.
        billingProcessor.purchase(getBaseActivity(), productID);
    }

    @Override
    public void onProductPurchased(String productId, PurchaseInfo detail) {
        // Without PurchaseInfo there is no receipt to verify, so nothing is sent or tracked.
        if (detail == null) {
            return;
        }
        notifyServerOfPurchase3(productId, detail);
        // These events are tracked as soon as the verification request starts, before the server
        // answers.
        analytics.trackEvent("Buy_Points", "topup_receipt_sent", "google_play");
        if (productId != null && productId.length() > 0) {
            analytics.trackEvent("Buy_Points", "topup_successful", productId);
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Each listed code is tracked under its own label; any other code is not tracked.
        if (errorCode == 1) {
            analytics.trackEvent("Buy_Points", "topup_cancelled", "google_play");
        } else if (errorCode == 3) {
            analytics.trackEvent("Buy_Points", "topup_failed", "billing_unavailable");
        } else if (errorCode == 6) {
            analytics.trackEvent("Buy_Points", "topup_failed", "error");
        } else if (errorCode == 101) {
            analytics.trackEvent("Buy_Points", "topup_failed", "failed_to_initialize");
        } else if (errorCode == 110) {
            analytics.trackEvent("Buy_Points", "topup_failed", "other_error");
        }
    }

    public void onBillingInitialized() {
    }

    @Override
    public void onBillingReleased() {
        // Loads owned purchases asynchronously; both callbacks ignore the outcome.
        billingProcessor.loadOwnedPurchasesFromGoogleAsync(new BillingProcessor.IPurchasesResponseListener() {
            @Override
            public void onPurchasesSuccess() {

            }

            @Override
            public void onPurchasesError() {

            }
        });

    }

    private void showPaymentProgressDialog(String suffix, String productId, List<String[]> params) {
        // Started by notifyServerOfPurchase3 when NetworkState reports enabled; the result comes
        // back in notifyStatus or notifyError.
        ReceiptVerifyAsyncTask task = new ReceiptVerifyAsyncTask(this, getBaseActivity(), productId);
        task.setFullUrl(suffix);
        task.setParams(params);
        task.setController(new TransactionsController());
        task.setShowProgress(true);
        task.execute();
    }

    /**
     * Hands this fragment out as the BillingListener for whoever owns the billing processor.
     */
    public BillingListener asPointsCallbacks() {
        return this;
    }


    /**
     * Sends the purchase receipt to the server for verification.
     */
    static class ReceiptVerifyTask extends ServerRequest {
        final PointsFragment fragment;
        final String productId;

        ReceiptVerifyTask(PointsFragment fragment, Context context, String productId) {
            super(context);
            this.fragment = fragment;
            this.productId = productId;
        }

        @Override
        protected boolean handleException(Exception e) {
            // Both paths return false; when the fragment is still ready, a failed receipt is also
            // tracked on the UI thread.
            if (!fragment.isReady()) {
                return false;
            }
            fragment.getBaseActivity().runOnUiThread(new OnReceiptErrorRunnable(this));
            return false;
        }

        static class OnReceiptErrorRunnable implements Runnable {
            final ReceiptVerifyTask task;
            OnReceiptErrorRunnable(ReceiptVerifyTask task) {
                this.task = task;
            }
            @Override
            public void run() {
                task.fragment.analytics.trackEvent("Buy_Points", "topup_receipt_failed", "google_play");
            }
        }

        @Override
        protected void notifyStatus(int status) {
            if (!fragment.isReady()) {
                return;
            }
            // A nonzero status counts as a verified receipt and zero as a rejected one; the
            // matching runnable runs on the UI thread.
            if (status != 0) {
                fragment.getBaseActivity().runOnUiThread(new OnReceiptSuccessRunnable(this));
            } else {
                fragment.getBaseActivity().runOnUiThread(new OnReceiptFailedRunnable(this));
            }
        }

        static class OnReceiptFailedRunnable implements Runnable {
            final ReceiptVerifyTask task;
            OnReceiptFailedRunnable(ReceiptVerifyTask task) {
                this.task = task;
            }
            @Override
            public void run() {
                task.fragment.analytics.trackEvent("Buy_Points", "topup_receipt_failed", "google_play");
            }
        }

        static class OnReceiptSuccessRunnable implements Runnable {
            final ReceiptVerifyTask task;
            OnReceiptSuccessRunnable(ReceiptVerifyTask task) {
                this.task = task;
            }
            @Override
            public void run() {
                // Consumes first, then after 500 ms shows the completion alert and reloads
                // products so the new balance appears; the Handler binds to the main looper
                // because this runs on the UI thread.
                task.fragment.consumePurchase(task.productId);
                task.fragment.analytics.trackEvent("Buy_Points", "topup_receipt_successful", "google_play");
                new Handler().postDelayed(new ShowPurchaseCompletedRunnable(this), 500);
            }

            static class ShowPurchaseCompletedRunnable implements Runnable {
                final OnReceiptSuccessRunnable successRunnable;
                ShowPurchaseCompletedRunnable(OnReceiptSuccessRunnable successRunnable) {
                    this.successRunnable = successRunnable;
                }
                @Override
                public void run() {
                    PointsFragment fragment = successRunnable.task.fragment;
                    // onPositiveAction ignores request code 20.
                    fragment.showAlert(20, fragment.getString(StringIds.purchase_completed_title), fragment.getString(StringIds.purchase_completed_body), fragment.getString(StringIds.close), null);
                    fragment.reloadProducts();
                }
            }
        }
    }


    /**
     * Sends the purchase receipt to the server for verification.
     */
    static class ReceiptVerifyAsyncTask extends SimpleRequest {
        final PointsFragment fragment;
        final String productId;

        ReceiptVerifyAsyncTask(PointsFragment fragment, Context context, String productId) {
            super(context);
            this.fragment = fragment;
            this.productId = productId;
        }

        @Override
        protected void notifyError(Exception e) {
            // Skipped when the fragment is not ready; otherwise the failure is tracked on the UI
            // thread.
            if (!fragment.isReady()) {
                return;
            }
            fragment.getBaseActivity().runOnUiThread(new OnReceiptErrorAsyncRunnable(this));
        }

        static class OnReceiptErrorAsyncRunnable implements Runnable {
            final ReceiptVerifyAsyncTask task;
            OnReceiptErrorAsyncRunnable(ReceiptVerifyAsyncTask task) {
                this.task = task;
            }
            @Override
            public void run() {
                task.fragment.analytics.trackEvent("Buy_Points", "topup_receipt_failed", "google_play");
            }
        }

        @Override
        protected void notifyStatus(int status) {
            if (!fragment.isReady()) {
                return;
            }
            // Same status rule as ReceiptVerifyTask: nonzero is success, zero is failure.
            if (status != 0) {
                fragment.getBaseActivity().runOnUiThread(new OnReceiptSuccessAsyncRunnable(this));
            } else {
                fragment.getBaseActivity().runOnUiThread(new OnReceiptFailedAsyncRunnable(this));
            }
        }

        static class OnReceiptFailedAsyncRunnable implements Runnable {
            final ReceiptVerifyAsyncTask task;
            OnReceiptFailedAsyncRunnable(ReceiptVerifyAsyncTask task) {
                this.task = task;
            }
            @Override
            public void run() {
                task.fragment.analytics.trackEvent("Buy_Points", "topup_receipt_failed", "google_play");
            }
        }

        static class OnReceiptSuccessAsyncRunnable implements Runnable {
            final ReceiptVerifyAsyncTask task;
            OnReceiptSuccessAsyncRunnable(ReceiptVerifyAsyncTask task) {
                this.task = task;
            }
            @Override
            public void run() {
                // Same sequence as OnReceiptSuccessRunnable: consume, track, then the delayed
                // alert and reload.
                task.fragment.consumePurchase(task.productId);
                task.fragment.analytics.trackEvent("Buy_Points", "topup_receipt_successful", "google_play");
                new Handler().postDelayed(new ShowPurchaseCompletedAsyncRunnable(this), 500);
            }

            static class ShowPurchaseCompletedAsyncRunnable implements Runnable {
                final OnReceiptSuccessAsyncRunnable successRunnable;
                ShowPurchaseCompletedAsyncRunnable(OnReceiptSuccessAsyncRunnable successRunnable) {
                    this.successRunnable = successRunnable;
                }
                @Override
                public void run() {
                    PointsFragment fragment = successRunnable.task.fragment;
                    fragment.showAlert(20, fragment.getString(StringIds.purchase_completed_title), fragment.getString(StringIds.purchase_completed_body), fragment.getString(StringIds.close), null);
                    fragment.reloadProducts();
                }
            }
        }
    }
}
