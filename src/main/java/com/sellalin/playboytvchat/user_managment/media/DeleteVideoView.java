/*
 * Shows the signed-in user's private videos in a grid where each cell can be marked for deletion,
 * then sends one delete request for the marked ones. onCreate builds the grid in loadPrivateVideos
 * first and then wires the delete and cancel buttons in refreshOnResume. Tapping a cell's delete
 * icon flips its mark and fades the bottom button bar in or out. Tapping the image plays the
 * video. The delete button opens a yes/no dialog with request id 26, and a yes answer reaches
 * deleteSelectedVideos through onPositiveClick. The adapter's marked photos drive both the bar and
 * the id list sent to the server.
 */
package com.sellalin.playboytvchat.user_managment.media;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cache.ImageLoadListener;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.q.ProgressListener;
import com.sellalin.playboytvchat.login.LoginModel;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.PhotosModel;
import com.sellalin.playboytvchat.model.PrivateVideoModel;
import com.sellalin.playboytvchat.model.PrivateVideosModel;
import com.sellalin.playboytvchat.request.SimpleRequest;
import com.sellalin.playboytvchat.ui.PhotosDeleteAdapter;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;
import com.sellalin.xpandedlibrary.XpandedAnimResources;

import java.util.ArrayList;
import java.util.List;

public class DeleteVideoView extends BaseActivity implements ImageLoadListener {
    // elements
    private  TextView titleView;
    private GridView videoGrid;
    private PhotosDeleteAdapter photosAdapter;
    private LinearLayout bottomSection;
    /**
     * Assigned in onCreate before loadPrivateVideos runs, which reads the user's private videos
     * through it.
     */
    private LoginModel loginModel = null;
    // state
    private boolean bottomSectionVisible = false;

    /**
     * Called from onCreate after loadPrivateVideos, so photosAdapter already exists when either
     * button is clicked.
     */
    private void refreshOnResume() {
        // Must be looked up before the first mark toggle, because showBottomSection uses it
        // without a null check.
        bottomSection = (LinearLayout) findViewById(IdIds.bottom_section);
        // bottom Section
        Button deleteButton = (Button) findViewById(IdIds.delete_btn);
        Button cancelButton = (Button) findViewById(IdIds.cancel_btn);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // control items
                int itemsToDelete = photosAdapter.getMarkedPhotos().size();
                // check
                if (itemsToDelete == 0) {
                    // With nothing marked, no dialog is shown.
                    return;
                }
                String message = "";
                // Picks the plural text for two or more marked items and the singular text for
                // exactly one.
                if (itemsToDelete > 1) {
                    message = getString(StringIds.delete_video_confirmation_multiple);
                } else {
                    message = getString(StringIds.delete_video_confirmation_single);
                }
                // Must equal the id checked in onPositiveClick, or confirming the dialog does
                // nothing.
                final int requestDelete = 26;
                showTwoButtonDialog(requestDelete,
                        getString(StringIds.app_name),
                        message,
                        getString(StringIds.yes),
                        getString(StringIds.no));
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish
                finish();
            }
        });

    }

    /**
     * Builds one PhotosModel per video that carries only the video id, so adapter positions line
     * up with indices in videosModel.getVideos(). The image-tap branch relies on that alignment.
     */
    private void loadPrivateVideos() {
        final PrivateVideosModel videosModel =
                loginModel.getUserModel().getPrivateVideosModel();
        videoGrid = (GridView) findViewById(IdIds.gridview_private);
        ProgressListener listener = new ProgressListener() {
            @Override
            public void onProgressChanged(int id, int position) {
                if (id == IdIds.delete_icon) {
                    // Positions outside the adapter's list are ignored.
                    if (photosAdapter.getPhotos().size() > position) {
                        // get photo model and update selection state
                        PhotosModel photo = photosAdapter.getPhotos().get(position);
                        // set value
                        photo.setMarkedToDelete(!photo.isMarkedToDelete());

                        // refresh buttons
                        boolean isMarked = photosAdapter.hasMarkedPhotos();
                        // The bar stays visible while at least one item is marked and hides once
                        // the last mark is cleared.
                        showBottomSection(isMarked);

                        // refresh grid
                        photosAdapter.notifyDataSetChanged();
                    }
                } else if (id == IdIds.photo) {
                    if (videosModel.getVideos().size() > position) {
                        // get video model
                        PrivateVideoModel videoModel = videosModel.getVideos().get(position);
                        // The playable URL is the progressive stream base followed by the video's
                        // path, then passed through chooseVideoUrlForPath.
                        String url = loginModel.getUserModel().getPrivateVideosModel().
                                getVodStream().getVideoProgressive() + videoModel.getVideoPath();
                        String vodAbsoluteUrl = chooseVideoUrlForPath(DeleteVideoView.this, url);
                        BaseActivity.playVideo(DeleteVideoView.this, vodAbsoluteUrl, "VIDEO_URL");
                    }
                }
            }
        };

        // photos
        List<PhotosModel> photos = new ArrayList<PhotosModel>();
        // Stays 0 when there is no model or it has no videos, so the title shows "(0)". With three
        // videos it shows "(3)".
        int realPhotos = 0;
        if (videosModel != null && videosModel.hasVideos()) {
            realPhotos = videosModel.getVideos().size();
            for (int i = 0; i < videosModel.getVideos().size(); i++) {
                PrivateVideoModel video = videosModel.getVideos().get(i);
                PhotosModel model = new PhotosModel();
                model.setPhotoId(video.getVideoId());
                photos.add(model);
            }
        }

        // title
        String title = getString(StringIds.private_video_title) + " (" + realPhotos + ")";
        titleView.setText(title);

        // instantiate adapter
        photosAdapter = new PhotosDeleteAdapter(this, photos, null,
                PhotosDeleteAdapter.Type.VIDEO, listener);

        // set adapter
        videoGrid.setAdapter(photosAdapter);
    }

    /**
     * Joins the marked ids into one request path, e.g. ids 5 and 9 give
     * "mypage/private/videos/delete/?ids=5,9". It is reached only after hasMarkedPhotos, so at
     * least one id plus comma is appended before the last character is removed.
     */
    private void deleteSelectedVideos() {
        // build id list
        StringBuilder deleteList = new StringBuilder();
        deleteList.append("mypage/private/videos/delete/?ids=");
        // build values list
        List<PhotosModel> photos = photosAdapter.getMarkedPhotos();
        for (PhotosModel model : photos) {
            deleteList.append(model.getPhotoId());
            deleteList.append(",");
        }
        // remove trailing comma
        deleteList.deleteCharAt(deleteList.length() - 1);
        String url = deleteList.toString();

        // execute request
        try {
            SimpleRequest request = new SimpleRequest(this)
            {
                @Override
                protected void notifyStatus(int status) {
                    // Only status 1 closes the screen. Any other status leaves it open with the
                    // marks intact.
                    if (status == 1) {
                        // remove activity
                        if (!isFinishing()) {
                            // RESULT_OK tells the calling screen that videos were removed.
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }
                }
            };
            request.setFullUrl(url);
            request.setProgressResource(StringIds.updating);
            request.setErrorResource(StringIds.error_updating);
            request.setToastResource(StringIds.updated);
            request.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays a fade only when the requested state differs from bottomSectionVisible, but sets
     * visibility on every call.
     */
    private void showBottomSection(boolean show) {
        if (bottomSectionVisible != show) {
            // update
            bottomSectionVisible = show;
            Animation anim;
            if (show) {
                anim = AnimationUtils.loadAnimation(this, XpandedAnimResources.fade_in);
            } else {
                anim = AnimationUtils.loadAnimation(this, XpandedAnimResources.fade_out);
            }
            // apply
            bottomSection.startAnimation(anim);
        }
        if (show) {
            bottomSection.setVisibility(View.VISIBLE);
        } else {
            bottomSection.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNegativeClick(int requestId) {}

    @Override
    protected void onPositiveClick(int requestId) {
        // delete
        final int requestDelete = 26;
        if (requestId == requestDelete) {
            // Marks are checked again because they may have changed while the dialog was open.
            if (photosAdapter.hasMarkedPhotos()) {
                deleteSelectedVideos();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // check if redirected to launcher
        if (redirectToLauncherIfNotReady()) {
            // Nothing below runs, so photosAdapter stays null; onDestroy guards against that.
            return;
        }

        // request no title
        requestNoTitleWindow();

        // activity
        setContentView(LayoutIds.videos_delete);

        // elements
        loginModel = ApplicationModel.getInstance().getLoginModel();
        // Needed before loadPrivateVideos, which writes the count into this view.
        titleView = (TextView) findViewById(IdIds.grid_title_private);

        // load adapter
        loadPrivateVideos();

        // update panel
        refreshOnResume();

        // tracking
        sessionState.trackScreen("delete_video");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // recycle
        if (photosAdapter != null) {
            // Frees the bitmaps the adapter loaded for the grid cells.
            photosAdapter.recycleBitmaps();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    @Override
    public void onResponse(String message) {
        if (isFinishing()) {}
    }

    @Override
    public void onFailure2(String url, Exception exception) {
    }

    @Override
    public void onProgress(String url, int progress) {}
}
