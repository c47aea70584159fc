/*
 * Lets the user pick a gift for a recipient. The recipient and data models arrive as serialized
 * byte arrays in the launching intent, and GiftsPresenter loads the gifts and photo and calls back
 * through the GiftsView methods. A tap on a row first compares the wallet balance with the gift's
 * price, then opens either a top-up dialog (code 14) or a send confirmation (code 13). Once
 * confirmed, the gift is either returned to the caller as a result or sent on to MessageActivity,
 * depending on FINISHWITHRESULT. Presenter callbacks that touch views are posted to the UI thread.
 */
package com.sellalin.playboytvchat.gifts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalin.common.dom.DocumentObject;
import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.q.ProgressListener;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.DataModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.points.BuyPointsActivity;
import com.sellalin.playboytvchat.user_managment.chat.MessageActivity;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

import app.cache.ImageLoader;
import app.util.StringReplacer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class GiftActivity extends BaseActivity implements GiftsView, ProgressListener {
    /**
     * Loads gift data and the recipient photo, and reports back to this activity through the
     * GiftsView callbacks.
     */
    private GiftsPresenter presenter;

    private GiftsAdapter giftAdapter;
    private ListView giftListView;

    /**
     * True when the caller asked for the chosen gift to be returned as an activity result instead
     * of being sent from here.
     */
    private boolean finishWithResult = false;

    /**
     * Reads the USER and DATA extras as DocumentObject byte arrays and passes them to the
     * presenter; a failed read in either step calls finish.
     */
    private void refreshOnResume(){
        Bundle bundle = getIntent().getExtras();

        ByteArrayInputStream in = new ByteArrayInputStream(bundle.getByteArray("USER"));
        try {
            UserModel user = (UserModel) DocumentObject.read(in);
            presenter.setUser(user);
        } catch(Exception error){
            finish();
        }
        try {in.close();} catch(Exception error){}

        in = new ByteArrayInputStream(bundle.getByteArray("DATA"));
        try {
            DataModel data = (DataModel) DocumentObject.read(in);
            presenter.setData(data);
        } catch(Exception error){
            finish();
        }
        try {in.close();} catch(Exception error){}

        // An absent flag means the normal send flow.
        if(bundle.containsKey("FINISHWITHRESULT")) {
            finishWithResult = bundle.getBoolean("FINISHWITHRESULT");
        } else {
            finishWithResult = false;
        }
    }

    private ListView getGiftListView(){
        return giftListView;
    }

    private void setupRecipientHeader(){
        presenter.loadUserPhoto();

        TextView sendToText = (TextView)findViewById(IdIds.send_to_text);
        AppUtils.applyTypeface(this, sendToText, 0);

        String sendHeader = getString( StringIds.send_a_gift_to );
        sendHeader = StringReplacer.replaceFirst( sendHeader,"%USER%", presenter.getUser().getProfileName() );

        sendToText.setText( sendHeader );
    }

    /**
     * Returns the gift id and its thumbnail path to the caller. The path is the thumbs base, "/",
     * the gift path and ".png", so "thumbs" and "rose" give "thumbs/rose.png". It stays null when
     * the id matches no gift.
     */
    private void finishWithGift( int giftId ){
        GiftModel gift = presenter.getGifts().getGift(giftId);
        String path = null;
        if(gift != null) {
            path = presenter.getGifts().getGiftThumbsPath() + "/" + gift.getPath() + ".png";
        }

        Intent data = new Intent();
        data.putExtra("GIFTID", giftId);
        data.putExtra("PATH", path);

        setResult( RESULT_OK, data );

        finish();
    }

    @Override
    public void showLoading(){
        // Not posted to the UI thread like the other callbacks, so it has to be called from the UI
        // thread.
        showViewAnimated(IdIds.progress_bar, false);
    }

    @Override
    public void hideLoading(){

        // Posted to the UI thread so that the presenter can call it from any thread.
        GiftActivity.this.runOnUiThread(new Runnable() {public void run() {
            hideViewAnimated(IdIds.progress_bar, false);
        }});
    }
    
    @Override
    protected void onPositiveClick( int requestCode ){
        // Code 13 is the send confirmation and code 14 the not-enough-points dialog;
        // onProgressChanged raises both.
        if (requestCode == 13){
            // user confirmed sending the selected gift
            if(finishWithResult) {
                finishWithGift((int) presenter.getSelectedGift().getId());
            } else {
                sendGift( presenter.getSelectedGift() );
            }
        } else if (requestCode == 14 ) {
            Bundle bundle = new Bundle();
            bundle.putBoolean( "BOOLEAN", true );

            // Opens the points purchase screen under request code 18 with BOOLEAN set to true.
            // onActivityResult below acts only on code 20.
            openActivityForResult( BuyPointsActivity.class, 18, bundle );
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result-returning session forwards a gift id that came back from code 20 on to its
        // own caller.
        if(finishWithResult){
            if(requestCode == 20 && resultCode == RESULT_OK){
                finishWithGift(data.getExtras().getInt("GIFTID"));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        if(redirectToLauncherIfNotReady())return;

        requestNoTitleWindow();
                                          
        setContentView(LayoutIds.gifts);
        
        presenter = new GiftsPresenter(this);
        presenter.onAttach();

        final String title =  getString( StringIds.gifts ).toUpperCase() ;
        setHeaderTitle( title );
        hideViewAnimated(IdIds.header_ic_drawer, false);

        TextView header = (TextView)findViewById(IdIds.header_title);
        AppUtils.applyTypeface(this, header, 1);

        TextView information = (TextView)findViewById(IdIds.choose_gift_text);
        AppUtils.applyTypeface(this, information, 0);

        giftListView = (ListView)findViewById(IdIds.listview);

        // Has to run before setupRecipientHeader, which reads the recipient from the presenter.
        refreshOnResume();

        // Starts with an empty list; showGifts fills it once the presenter supplies gifts.
        giftAdapter = new GiftsAdapter(this, new ArrayList<GiftModel>(), this );
        giftListView.setAdapter(giftAdapter);

        TextView empty = (TextView)findViewById(IdIds.empty_text);
        AppUtils.applyTypeface(this, empty, 0);
        empty.setText(StringIds.no_gifts);

        getGiftListView().setEmptyView(findViewById( IdIds.empty ));

        setupRecipientHeader();

        presenter.onSessionRefresh();

        sessionState.trackScreen("gifts");
        sessionState.trackEvent("Send_Gifts", "preview_gift", "");
    }

    @Override
    public void showError(final Exception exception, final String message) {
        GiftActivity.this.runOnUiThread(new Runnable() { public void run(){
            showError( exception );
        }});
    }

    @Override
    public void onUserPhotoCached(final String url) {
        GiftActivity.this.runOnUiThread(new Runnable() { public void run(){
            Bitmap avatar = ((ImageLoader)null).getCache().getBitmap(url);
            ImageView photo = (ImageView)findViewById(IdIds.avatar);
            if(avatar != null) photo.setImageBitmap(avatar);
        }});
    }

    @Override
    public void showGifts(final List<GiftModel> gifts) {
        GiftActivity.this.runOnUiThread(new Runnable() { public void run(){
            // The badge base path is set before the list is swapped in, so the refreshed rows use
            // the current gift data's badge location.
            giftAdapter.setBasePath( presenter.getGifts().getGiftBadgesPath() );
            giftAdapter.setGifts( gifts );
            giftAdapter.notifyDataSetChanged();

            // Toggles the empty view and the list explicitly, in addition to the setEmptyView
            // wiring made in onCreate.
            if( gifts.isEmpty() ){
                showViewAnimated(IdIds.empty, false);
                giftListView.setVisibility( View.GONE );
            } else {
                hideViewAnimated(IdIds.empty, false);
                giftListView.setVisibility( View.VISIBLE );
            }

            presenter.applyGiftPoints();
        }});
    }

    /**
     * Opens MessageActivity with the serialized recipient, the gift id and an image path built as
     * the gifts path, "/", the gift path and ".jpg". If the recipient cannot be serialized, it
     * returns without opening anything or tracking.
     */
    private void sendGift( GiftModel gift ){
        String method = "sendGift " + gift.getId();

        Bundle bundle = new Bundle();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { presenter.getUser().write(out); } catch(Exception error) { return; }
        bundle.putByteArray("USER", out.toByteArray());

        bundle.putInt("GIFTID", (int)gift.getId());
        bundle.putString("GIFTPATH", presenter.getGifts().getGiftsPath() + "/" + gift.getPath() + ".jpg" );

        openActivity(MessageActivity.class, bundle);

        sessionState.trackEvent("Send_Gifts", "select_gift", "");
    }

    @Override
    public void onProgressChanged( int progress, int position ){
        if( giftAdapter != null ){
            GiftModel gift = giftAdapter.getGifts().get( position );

            // A strict less-than, so a balance equal to the price is enough. A balance of 40
            // against a 50-point gift opens the top-up dialog with "--points--" replaced by 50.
            if(ApplicationModel.getInstance().getLoginModel().getUserModel().getWalletBalance().intValue() < gift.getPoints().intValue()){
                String errorMessage = getString(StringIds.gift_not_enough_points_error);
                if(errorMessage.contains("--points--")){
                    errorMessage = errorMessage.replace("--points--", "" + gift.getPoints());
                }

                showTwoButtonDialog( 14, getString( StringIds.vote_not_enough_points_title ), errorMessage, getString( StringIds.topup_now ), getString( StringIds.close ) );
                return;
            }

            // Remembered so that onPositiveClick can act on it once the user confirms dialog 13.
            presenter.setSelectedGift( gift );
            String message = getString( StringIds.gifts_send_confirmation ) + " " + gift.getDescription();

            showTwoButtonDialog( 13, getString( StringIds.send_gift ), message, getString( StringIds.send), getString( StringIds.cancel) );
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

}
