/*
 * Activity that shows one gift in detail and lets the user send or attach it. onCreate reads the
 * gift, the recipient user and an optional FINISHWITHRESULT flag from serialized extras.
 * resolveGift then decides where the picture and badge paths come from: the extras when the gift
 * carries points, the shared GiftsModel when its copy has points, or otherwise a fresh config
 * download that ends in onMessage. setupViews writes the description, wires the send button and
 * starts both image loads, and onFileCached places each image once the loader has it. The send
 * button checks login and wallet balance before it either returns the gift id to the caller or
 * opens message composition.
 */
package com.sellalin.playboytvchat.gifts;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalin.common.dom.DocumentObject;
import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.controller.ConfigController;
import com.sellalin.playboytvchat.login.LoginActivity;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.user_managment.chat.MessageActivity;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;
import app.cache.ImageLoader;
import app.cache.ImageLoadListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class ViewGiftView extends BaseActivity implements ImageLoadListener
{
    private GiftModel gift = null;
    private GiftsModel gifts = null;
    private UserModel user = null;
    /**
     * Full cache paths of the gift's .jpg picture and .png badge; onFileCached compares incoming
     * paths against these to choose the target view.
     */
    private String picturePath = null;
    private String badgePath = null;
    /**
     * When true, the button attaches the gift by returning its id to the caller instead of opening
     * a message.
     */
    private boolean finishWithResult = false;
    /**
     * Kept so onMessage can look the gift up again after a download.
     */
    private long giftId;


    /**
     * Serializes the recipient into the bundle under USER and adds the gift id and picture path;
     * if serializing fails, no screen is opened.
     */
    private void openComposeMessage()
    {
        Bundle bundle = new Bundle();
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        try
        {
           user.write(os);
        }
        catch(Exception x)
        {
           return;
        }

        bundle.putByteArray("USER", os.toByteArray());
        bundle.putInt("GIFTID", (int) gift.getId());
        bundle.putString("GIFTPATH", picturePath);
        openActivity(MessageActivity.class, bundle);
    }

    
    private void downloadImages()
    {
        String text = "download images " + badgePath + "\n" + picturePath;
        ImageLoader.getInstance().load(badgePath, this, false);
        ImageLoader.getInstance().load(picturePath, this, false);
    }


    /**
     * Gift and user arrive as serialized byte arrays and are rebuilt with DocumentObject.read. A
     * read failure finishes the activity, and a gift that fails to read stays null, so resolveGift
     * sets nothing up.
     */
    private void readExtras()
    {
        Bundle b = getIntent().getExtras();
        ByteArrayInputStream is = new ByteArrayInputStream(b.getByteArray("GIFT"));

        try
        {
            gift = (GiftModel)DocumentObject.read(is);
        }
        catch(Exception x)
        {
            finish();
        }

        try
        {
            is.close();
        }
        catch(Exception x) {}

        //get the gift user as well
        is = new ByteArrayInputStream(b.getByteArray("USER"));

        try {
            user = (UserModel) DocumentObject.read(is);
        } catch (Exception x) {
            finish();
        }

        try {
            is.close();
        } catch (Exception x) {
        }

        // A missing flag means false, so the button sends the gift rather than attaching it.
        if (b.containsKey("FINISHWITHRESULT")) {
            finishWithResult = b.getBoolean("FINISHWITHRESULT");
        } else {
            finishWithResult = false;
        }

        resolveGift(b);
    }


    private void setupSendButton()
    {
        Button btn = (Button)findViewById(IdIds.send_gift_button);

        if(finishWithResult)
        {
            btn.setText(StringIds.attach);
        }


        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(isLoggedIn2())
                {
                    // Sending needs a balance of at least the gift's points: a balance of 50
                    // allows a 50-point gift, but 49 does not.
                    if(ApplicationModel.getInstance().getLoginModel().getUserModel().getWalletBalance().intValue() >= gift.getPoints().intValue())
                    {
                        if(finishWithResult)
                        {
                            Bundle b = new Bundle();
                            b.putInt("GIFTID", (int)gift.getId());
                            Intent i = new Intent();
                            i.putExtras(b);
                            setResult(RESULT_OK, i);
                            finish();
                        }
                        else
                        {
                            openComposeMessage();
                        }
                    }
                    else
                    {
                        Toast.makeText(ViewGiftView.this, StringIds.insufficient_points_to_send_gift, Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    // When the user is not logged in, the login screen is opened for a result with
                    // request code 4.
                    openActivityForResult(LoginActivity.class, 4, null);
                }
            }
        });
    }


    private void showDescription()
    {
        // The description is shown in bold, with the points on the next line, rendered from simple
        // HTML.
        String text = "<b>" + gift.getDescription() + "</b>" + "<br>" + gift.getPoints() + " " + getString(StringIds.points);
        TextView tv = (TextView)findViewById(IdIds.gift_description);
        tv.setText(Html.fromHtml(text));
    }


    /**
     * The paths must be set before this runs, because downloadImages requests both of them.
     */
    private void setupViews()
    {
        showDescription();
        setupSendButton();
        downloadImages();
    }


    /**
     * Downloads the gifts config into the shared model while showing a progress dialog; the result
     * arrives in onMessage or onFailure.
     */
    private void loadGifts()
    {
        ConfigController.getInstance().requestWithContext(this, this, "config/gifts", new GiftsRequest(gifts));
        showProgress(getString(StringIds.downloading), false);
    }


    @Override
    public void onMessage(String message)
    {
        dismissProgress();
        // The gift is looked up again by the id saved in resolveGift; if the downloaded list still
        // lacks it, only the progress dialog is dismissed and nothing is shown.
        gift = gifts.getGift(giftId);

        if(gift != null)
        {
            // Paths use the model's gifts and badges folders, so a gift path "rose" gives
            // ".../rose.jpg" and ".../rose.png".
            picturePath = gifts.getGiftsPath() + "/" + gift.getPath() + ".jpg";
            badgePath = gifts.getGiftBadgesPath() + "/" + gift.getPath() + ".png";

            // Posted to the UI thread because setupViews changes views.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    setupViews();
                }
            });
        }
    }


    /**
     * Three cases. A gift with points takes its folders from the PATH and BADGEPATH extras. A gift
     * without points is replaced by the shared model's copy when that copy has points. Otherwise
     * the config is downloaded and setup waits for onMessage. A null gift does nothing.
     */
    private void resolveGift(Bundle b)
    {
        if(gift != null)
        {
            giftId = gift.getId();

            if(gift.getPoints() == null)
            {
                gifts = ApplicationModel.getInstance().getGiftsModel();
                GiftModel tempGift = gifts.getGift(giftId);

                if(tempGift == null || tempGift.getPoints() == null)
                {
                    loadGifts();
                    return;
                }
                else
                {
                    gift = tempGift;
                    picturePath = gifts.getGiftsPath() + "/" + gift.getPath() + ".jpg";
                    badgePath = gifts.getGiftBadgesPath() + "/" + gift.getPath() + ".png";
                }
            }
            else
            {
                picturePath = b.getString("PATH") + "/" + gift.getPath() + ".jpg";
                badgePath = b.getString("BADGEPATH") + "/" + gift.getPath() + ".png";
            }

            setupViews();
        }
    }


    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        // When this call reports a redirect, setup stops before the layout is inflated.
        if (redirectToLauncherIfNotReady())
        {
            return;
        }

        requestNoTitleWindow();
        setContentView(LayoutIds.view_gift);
        readExtras();

        screenTracker.trackScreen("view_gift_view");
    }


    /**
     * Sets an image view from the loader's bitmap on the UI thread; the path and id are copied
     * into finals so the runnable can use them.
     */
    private void loadImage(int viewId, String path)
    {
        final String _path = path;
        final int _viewId = viewId;

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Bitmap b = ((ImageLoader)null).getInstance().getBitmap(_path);
                ImageView iv = (ImageView)findViewById(_viewId);
                iv.setImageBitmap(b);
            }
        });
    }


    @Override
    public void onFileCached(String path)
    {
        String text = "handleObjectChache " + path;

        // Each finished file is matched to the picture or the badge path; any other path is
        // ignored.
        if (path.equals(picturePath))
        {
            loadImage(IdIds.gift_picture, picturePath);
        }
        else if (path.equals(badgePath))
        {
            loadImage(IdIds.gift_icon, badgePath);
        }
    }


    @Override
    public void onFileProgress(String path, int percent)
    {
    }


    @Override
    public void onFileCacheError(String path, Exception x)
    {
    }


    @Override
    public void onFailure(String message,Exception error)
    {
        // Closes the progress dialog shown by loadGifts before reporting the error.
        dismissProgress();
        showError(error);
    }
}
