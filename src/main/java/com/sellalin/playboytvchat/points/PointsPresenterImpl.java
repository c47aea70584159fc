/*
 * Loads the points bundles and balance for PointsView and adds Google Play prices to them.
 * onAttach creates the shared ProductGroupsModel and reads the login model. onSessionRefresh
 * requests payment/products?combined=1 with this presenter as the listener, and a
 * ProductGroupsParser fills productGroups. onMessage updates the balance and hands the active
 * products to the view, which then calls queryProductPrices; the store prices are written back
 * into productGroups and re-sent through showProductPrices.
 */
package com.sellalin.playboytvchat.points;

import android.content.Context;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.base.BasePresenter;
import com.sellalin.playboytvchat.controller.AuthenticationException;
import com.sellalin.playboytvchat.controller.CallbackListener;
import com.sellalin.playboytvchat.controller.ConfigController;
import com.sellalin.playboytvchat.controller.DocumentController;
import com.sellalin.playboytvchat.controller.ErrorParser;
import com.sellalin.playboytvchat.controller.ProductGroupsParser;
import com.sellalin.playboytvchat.login.LoginModel;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.ProductGroupsModel;
import com.sellalin.playboytvchat.model.ProductIAPModel;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class PointsPresenterImpl extends BasePresenter<PointsView> implements PointsPresenter {

    /**
     * Assigned only on the large-screen path; onMessage asks it whether the server required
     * authorization.
     */
    private ErrorParser productsRequest;
    private LoginModel loginModel = null;
    private ProductGroupsModel productGroups = null;
    /**
     * Active products from the last fetch; their ids form the price query.
     */
    private List<ProductIAPModel> activeProducts = null;
    private List<SkuDetails> skuDetails;

    public PointsPresenterImpl(PointsView view) {
        super(view);
    }

    @Override
    public void onSessionRefresh() {
        if (isViewAttached()) {
            view.showLoading();
            // Nothing is fetched without a session; productGroups is reset before the parser fills
            // the same instance again.
            if(BaseActivity.isLoggedIn2()) {
                productGroups.reset();
                // Large screens go through DocumentController with an ErrorParser wrapper that can
                // flag authorization; other screens go through ConfigController.
                if(BaseActivity.isLargeScreen(view.getHostActivity())) {
                    productsRequest = new ErrorParser(new ProductGroupsParser(productGroups));
                    DocumentController.getInstance().fetchDocument(view.getHostActivity(), this, "payment/products?combined=1", productsRequest);
                } else {
                    ConfigController.getInstance().requestWithContext((Context)view.getHostActivity(), (CallbackListener) this, "payment/products?combined=1", new ProductGroupsParser(productGroups));
                }
            }
        }
    }

    @Override
    public void onAttach() {
        // Must run before any other method: productGroups and loginModel are null until here, and
        // onSessionRefresh and updatePointsBalance dereference them.
        activeProducts = new ArrayList<>();
        productGroups = new ProductGroupsModel();
        loginModel = ApplicationModel.getInstance().getLoginModel();
    }

    @Override
    public void onMessage(String message) {
        if (isViewAttached()) {
            view.hideLoading();
            // An authorization demand takes precedence over showing data.
            if (productsRequest != null && productsRequest.isAuthorisationRequired()) {
                view.showLoginRequired();
                return;
            }
            updatePointsBalance();
            activeProducts = productGroups.getIapActiveList();
            view.showProducts(activeProducts);
        }
    }

    public void refreshProducts() {
        onSessionRefresh();
    }

    /**
     * Queries the store prices of all active products and shows them
     * @param bp billingprocessor
     */
    public void queryProductPrices(BillingProcessor bp) {
        // Ids are gathered from activeProducts, which is empty before the first successful fetch.
        ArrayList<String> ls = new ArrayList<>();
        for(ProductIAPModel item : activeProducts) {
            ls.add(item.getProductID());
        }

        bp.getPurchaseListingDetailsAsync(ls, new BillingProcessor.ISkuDetailsResponseListener() {
            @Override public void onSkuDetailsResponse(List<SkuDetails> skuDetailList) {
                skuDetails = skuDetailList;
                // A null result or a null view leaves prices unchanged.
                if(view != null && skuDetails != null){
                    for(SkuDetails skuDetail : skuDetails) {
                        productGroups.updateIAPProductPrice(skuDetail.productId, skuDetail.priceText);
                    }
                    activeProducts = productGroups.getIapActiveList();
                    view.showProductPrices(activeProducts);
                }
            }

            // Errors are ignored; the rows keep the prices they had.
            @Override public void onSkuDetailsError(String errorMessage) {
            }
        });
    }

    /**
     * Shows the points balance from the product groups, else from the logged-in user
     */
    public void updatePointsBalance() {
        // When neither source applies, -1 is passed, which PointsFragment shows as the login
        // intro. For example, a fetched balance of 500 is shown and, if logged in, also stored as
        // the wallet balance.
        if(productGroups.getBalance() != null) {
            int balance = productGroups.getBalance();
            view.setPointsText(balance);
            if(BaseActivity.isLoggedIn2()) {
                ApplicationModel.getInstance().getLoginModel().getUserModel().setWalletBalance(balance);
            }
        } else if(loginModel.isLoggedIn() && loginModel.getUserModel() != null) {
            view.setPointsText(loginModel.getUserModel().getWalletBalance());
        } else {
            view.setPointsText(-1);
        }
    }

    @Override
    public void onFailure(String message, Exception exception) {
        if (isViewAttached()) {
            view.hideLoading();
            // An AuthenticationException leads to the login flow; any other failure, including a
            // null exception, is shown as an error.
            if (exception != null && exception instanceof AuthenticationException) {
                view.showLoginRequired();
            } else {
                view.showError(exception, message);
            }
        }
    }
}
