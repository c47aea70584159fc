/*
 * Shows one photo full screen in a touch image view that starts fitted to the screen. The intent
 * gives the path ("DATA") and a flag ("BOOLEAN") that picks the source: a local file is decoded
 * straight into a bitmap, anything else is fetched with Glide using a placeholder and immediate
 * priority. The progress view single_photo_progress is hidden once the photo is shown or a remote
 * load fails. The class also listens to ImageLoader and, when a file is cached, sets the bitmap
 * from that cache.
 */
package com.sellalin.playboytvchat.media_viewer;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import app.cache.ImageLoadListener;
import app.cache.ImageLoader;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.ui.ImageViewTouch;
import com.sellalin.playboytvchat.ui.ImageViewTouchBase;
import com.sellalin.playboytvchat.utils.SdcardImages;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public class SinglePhotoScreenActivity extends BaseActivity implements ImageLoadListener {
	private String imagePath;
	private boolean isLocalImage;
	
	private ImageViewTouch imageView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the base activity redirects, setup stops here and no view is inflated.
		if(redirectToLauncherIfNotReady()) {
			return;
		}
		requestNoTitleWindow();
		setContentView(LayoutIds.single_photo);
		imageView = (ImageViewTouch) findViewById(IdIds.single_photo_item);
		imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		imagePath = getIntent().getStringExtra("DATA");
		// With the extra absent the flag is false, so the path is treated as remote.
		isLocalImage = getIntent().getBooleanExtra("BOOLEAN", false);
		if(isLocalImage) {
			// The local file is decoded on the UI thread in onCreate, so the progress view can be
			// hidden right after.
			Bitmap bitmap = SdcardImages.loadImageFromPath(imagePath);
			imageView.setImageBitmap(bitmap);
			hideViewAnimated(IdIds.single_photo_progress, true);
		} else {
			// The placeholder shows until Glide delivers the drawable.
			RequestBuilder<Drawable> requestOptions = Glide.with(this)
		        .load(imagePath);
			requestOptions.apply(
					new RequestOptions()
						.placeholder(DrawableIds.photo_placeholder)
						.priority(Priority.IMMEDIATE)
			);
			requestOptions.listener(
	                new RequestListener<Drawable>() {
	                    @Override
	                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
	                    	hideViewAnimated(IdIds.single_photo_progress, true);
	                        // Returning false lets Glide continue its normal handling, so the
	                        // drawable is still placed into imageView; the listener only hides the
	                        // progress view.
	                        return false;
	                    }

	                    @Override
						public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
	                    	hideViewAnimated(IdIds.single_photo_progress, true);
							// Failure also hides the progress view so it does not spin forever;
							// false again leaves the rest to Glide.
							return false;
						}
	                });
			// Starts the request with imageView as target; Glide.with(this) ties the request to
			// this activity's lifecycle.
			requestOptions.into(imageView);
		}
	}
	
	@Override
	public void onFileCached(String path) {
		// View changes must run on the UI thread, so the cache callback posts its work there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The bitmap is looked up by imagePath, not by the path given to the callback.
				imageView.setImageBitmap(ImageLoader.getInstance().getBitmap(imagePath));
				hideViewAnimated(IdIds.single_photo_progress, true);
			}
		});
	}
	@Override
	public void onError(String path, Exception e) {
	}
	@Override
	public void onProgress(String path, int percentComplete) {
	}
}
