/*
 * Presenter for the gifts screen. onAttach takes the application-wide GiftsModel, and
 * onSessionRefresh shows loading and requests the gifts config, which a GiftsRequest parses into
 * that model. onMessage or onFailure then hides loading and shows either the list or the error.
 * The presenter also loads the user's small photo through the ImageLoader, tells the view when
 * that file is cached, and copies the kiss gift's points into preferences. setData and setUser
 * must be called before the photo is loaded or reported, since both are used to build the photo
 * path.
 */
package com.sellalin.playboytvchat.gifts;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.base.BasePresenter;
import com.sellalin.playboytvchat.controller.ConfigController;
import com.sellalin.playboytvchat.controller.DocumentController;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.DataModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.utils.AppPreferences;
import app.cache.ImageLoader;
import app.cache.ImageLoadListener;

import java.util.List;

public class GiftsPresenter extends BasePresenter<GiftsView> implements GiftsPresenterContract,ImageLoadListener
{
    private UserModel user = null;
    private DataModel data = null;
    private GiftModel selectedGift;
    private GiftsModel gifts= null;

    public GiftsPresenter(GiftsView view) {
        super(view);
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    /**
     * The path built here must match the one compared in onFileCached, or the view is never told
     * the photo is ready.
     */
    public void loadUserPhoto()
    {
        String path = data.getPhotosPath() + "/" + user.getPhotos().getSmall();
        ImageLoader.getInstance().load(path, this, false);
    }

    public GiftModel getSelectedGift()
    {
        return selectedGift;
    }

    public GiftsModel getGifts()
    {
        return gifts;
    }

    public UserModel getUser() {
        return user;
    }

    /**
     * Runs only while a view is attached, because saving the price needs its activity; it reads
     * the shared model, so it only finds gifts after they have been parsed.
     */
    public void applyGiftPoints()
    {
        if(isViewAttached())
        {
            List<GiftModel> gifts = this.gifts.getGifts();

            for(GiftModel gift : gifts)
            {
                // Only the kiss gift sets the stored kiss price, and null points leave the
                // stored price unchanged.
                if(gift.getId() == GiftsModel.KISS && gift.getPoints() != null)
                {
                    AppPreferences.saveKissPrice(view.getActivity(), gift.getPoints());
                }
            }
        }
    }

    @Override
    public void onSessionRefresh()
    {
        if (isViewAttached())
        {
           view.showLoading();

            // Large screens fetch through the DocumentController and others through the
            // ConfigController. Both parse into the same shared model through a new GiftsRequest
            // and answer through onMessage or onFailure.
            if (BaseActivity.isLargeScreen(view.getActivity()))
            {
                DocumentController.getInstance().fetchDocument(view.getActivity(), this, "config/gifts", new GiftsRequest(gifts));
            }
            else
            {
                ConfigController.getInstance().requestWithContext(view.getActivity(), this, "config/gifts", new GiftsRequest(gifts));
            }
        }
    }

    @Override
    public void onFileCached(String path)
    {
        String text = "handleFileObjectCached " + path;

        // Only the user's own small photo is passed to the view; any other cached file is ignored.
        if (path.equals(data.getPhotosPath() + "/" + user.getPhotos().getSmall()))
        {
            if(isViewAttached()) {
                view.onUserPhotoCached(path);
            }
        }
    }

    @Override
    public void onAttach()
    {
        // onSessionRefresh and onMessage both use this model, so attach must come first.
        gifts = ApplicationModel.getInstance().getGiftsModel();
    }

    @Override
    public void onMessage(String message)
    {
        if (isViewAttached()) {
            view.hideLoading();
            // Shows the shared model's list, which the parser has just filled.
            view.showGifts(gifts.getGifts());
        }
    }

    public void setData(DataModel data) {
        this.data = data;
    }

    public void setSelectedGift(GiftModel selectedGift) {
        this.selectedGift = selectedGift;
    }

    @Override
    public void onFileProgress(String path, int percent) {

    }

    @Override
    public void onFileCacheError(String path, Exception x) {

    }

    @Override
    public void onFailure(String message,Exception error)
    {
        if (isViewAttached()) {
            view.hideLoading();
            view.showError(error,message);
        }
    }
}
