/*
 * Hosts PointsFragment under a toolbar and owns the BillingProcessor, which it creates in onCreate
 * and hands to the fragment before adding it to the frame layout. The activity itself is the
 * billing handler, and it passes library callbacks to the fragment through its BillingListener
 * reference. Callbacks are dropped while that reference is null, for example when onCreate exited
 * early for an unauthenticated user.
 */
package com.sellalin.playboytvchat.points;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.sellalin.playboytvchat.base.BaseFragmentActivity;
import com.sellalin.playboytvchat.q.BillingListener;
import com.sellalin.playboytvchat.controller.ConfigController;
import com.sellalin.playboytvchat.iap.MarketKeys;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;

public class BuyPointsFragmentActivity extends BaseFragmentActivity implements BillingProcessor.IBillingHandler {

    private BillingProcessor billingProcessor;
    private BillingListener contentHandler;

    private void setupBilling(){
        billingProcessor = new BillingProcessor(this, MarketKeys.getMarketKey(this), this);
    }

    /**
     * The toolbar's up arrow closes this activity instead of navigating to a parent.
     */
    @Override
    public boolean onSupportNavigateUp(){
        finish();
        return true;
    }

    @Override
    public void onProductPurchased(String string, PurchaseInfo purchaseInfo)
    {
        if(null != contentHandler){
            contentHandler.onProductPurchased(string, purchaseInfo);
        }
    }

    @Override
    public void onPurchaseHistoryRestored()
    {
        if(null != contentHandler){
            contentHandler.onBillingInitialized();
        }
    }

    @Override
    public void onBillingInitialized(){
        if(null != contentHandler){
            contentHandler.onBillingReleased();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the authentication check, so the controller points at this activity
        // even when it exits right away.
        ConfigController.getInstance().setActivity(this);

        if(exitIfNotAuthenticated())
            return;

        setContentView(LayoutIds.buy_points_fragment_activity);
        Toolbar toolbar = (Toolbar) findViewById(IdIds.toolbar);
        toolbar.setTitle(getString(StringIds.points_uc));

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupBilling();

        // setup the content fragment
        PointsFragment fragment = new PointsFragment();
        fragment.setBillingProcessor(billingProcessor);
        fragment.asPointsCallbacks();
        contentHandler = fragment;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(IdIds.frame_layout, fragment);
        transaction.commit();
    }

    @Override
    public void onBillingError(int errorCode, Throwable throwable)
    {
        if(null != contentHandler){
            contentHandler.onBillingError(errorCode, throwable);
        }
    }
}
