/*
 * Shows a user's private photos in a swipe gallery, with a row of position dots, a header with a
 * counter, a small profile picture, and save and report buttons. The photo URLs come either from
 * an "EXTRAS_LIST" intent extra or from a fetched document whose parser fills the user's
 * PrivatePhotosModel, after which onMessage rebuilds the gallery through refreshOnResume.
 * photoPosition is shared state: the selection listener and the D-pad keys write it, and the dots,
 * save and report read it. Saving uses the cached bitmap when there is one; otherwise it downloads
 * on an AsyncTask that feeds a progress dialog through onProgress. Upgrade and report run through
 * two-button dialogs whose ids 27 and 28 come back in onPositiveClick.
 */
package com.sellalin.playboytvchat.media_viewer;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.cache.ImageLoadListener;
import app.cache.ImageLoader;
import app.util.BitmapEffects;

import com.sellalin.playboytvchat.ui.SingleSwipeGallery;
import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.controller.DocumentController;
import com.sellalin.playboytvchat.controller.PrivatePhotosParser;
import com.sellalin.playboytvchat.model.DataModel;
import com.sellalin.playboytvchat.model.PhotosModel;
import com.sellalin.playboytvchat.model.PrivatePhotosModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.request.SimpleRequest;
import com.sellalin.playboytvchat.ui.PhotoGalleryAdapter2;
import com.sellalin.playboytvchat.user_managment.premium.PremiumUpgradeActivity;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.playboytvchat.utils.SdcardImages;
import com.sellalin.playboytvchat.video_chat.BaseVideoCall;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PhotoBrowsingActivity extends BaseVideoCall implements ImageLoadListener 
{
	private SingleSwipeGallery photoGallery;
	private PhotoGalleryAdapter2 photoAdapter;
	private UserModel user;
	private DataModel data;
	private ImageView profilePic;
	private TextView headerText;
	private LinearLayout dotsLayout;
	/**
	 * One dot per photo, rebuilt by createDots; it stays empty when there are fewer than two
	 * photos, so every index into it is checked against its size first.
	 */
	private List<ImageView> dots;
	/**
	 * URL of the small profile picture; onFileCached compares against it so that only that
	 * download refreshes profilePic.
	 */
	private String photoUrl;
	private Bitmap photoBitmap;
	/**
	 * Index of the photo on screen; the report, save and dot code all read it, so it must match
	 * the gallery selection.
	 */
	private int photoPosition;
	private ProgressDialog saveProgressDialog;
	/**
	 * Written by downloadPhoto on the worker thread and read in onPostExecute on the UI thread, so
	 * it decides which toast follows a download.
	 */
	private boolean saveFailed;
	
	private OnItemSelectedListener itemSelectedListener = new OnItemSelectedListener() 
	{
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1,
				int position, long arg3) 
		{
			String logMessage = "gallery item selected " + position;
			photoPosition = position;
			updateSelectedDot();
			// The counter is 1-based: position 2 with five URLs gives "3/5".
			headerText.setText(user.getProfileName() + "\n" + getString(StringIds.private_photos) + " " + (photoPosition + 1) + "/" + photoAdapter.getImageUrls().size());
			if (photoAdapter.getImageUrls().size() > position)
			{
				String url = photoAdapter.getImageUrls().get(position);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) 
		{
		}
	};
	
	/**
	 * Builds the gallery from the parsed private photos model, joining the photos path and each
	 * XLarge name with no separator. It starts at the first photo, and an empty model leaves the
	 * gallery as it was.
	 */
	private void refreshOnResume()
	{
		PrivatePhotosModel pp = user.getPrivatePhotosModel();
		List<String> photos = new ArrayList<String>();
		for (PhotosModel photoModel : pp.getPhotos())
		{
			photos.add(pp.getPhotosPath() + photoModel.getXLarge());
		}
		if (photos.size() > 0)
		{
			// The dots are created before the adapter, so the selection callbacks that follow find
			// the list in place.
			createDots(photos.size());
			photoAdapter = new PhotoGalleryAdapter2(this, photos, null, false);
			photoGallery.setAdapter(photoAdapter);
			photoGallery.setOnItemSelectedListener(itemSelectedListener);
			photoGallery.setOnItemClickListener(new OnItemClickListener() 
	        {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id)
				{
					String logMessage = "photo position clicked " + position;
				}
			});
			photoPosition = 0;
			photoGallery.setSelection(0);
			updateSelectedDot();
		}
	}
	
	/**
	 * Clears every dot and then marks the one at photoPosition. With one or no photo the list is
	 * empty and nothing is marked.
	 */
	private void updateSelectedDot()
	{
		String logMessage = "setSelectedDot " + photoPosition;
		int count = dots.size();
		for (int i=0;i<count;i++)
		{
			dots.get(i).setImageResource(DrawableIds.dot_unselected);
		}
		if (count > photoPosition)
		{
			dots.get(photoPosition).setImageResource(DrawableIds.dot_selected);
		}
		
	}
	
	/**
	 * A horizontal bar with a range of 0 to 100, which matches the percentages that downloadPhoto
	 * passes to onProgress.
	 */
	private void showSaveProgress()
	{
		saveProgressDialog = new ProgressDialog(this);
		saveProgressDialog.setMessage(getString(StringIds.saving_photo));
		saveProgressDialog.setIndeterminate(false);
		saveProgressDialog.setMax(100);
		saveProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		saveProgressDialog.show();
	}
	
	/**
	 * Replaces the model with an empty one before the fetch so the parser fills a fresh object.
	 * The result arrives through onMessage, and an error through onFailure.
	 */
	private void loadPrivatePhotos()
	{
		user.setPrivatePhotosModel(new PrivatePhotosModel());
		showProgress(getResources().getString(StringIds.downloading), false);
		DocumentController.getInstance().fetchDocument(this, this, "user/private_sharing/photos/" + user.getId(), new PrivatePhotosParser(user.getPrivatePhotosModel()));
	}
	
	/**
	 * Removes the old dots before adding new ones, so calling it again does not stack rows. With
	 * zero or one photo it hides the row instead. Each dot is a 10dp square with a 4dp right
	 * margin.
	 */
	private void createDots(int photoCount)
	{
		dots = new ArrayList<ImageView>();
		dotsLayout.removeAllViews();
		if (photoCount > 1)
		{
			dotsLayout.setVisibility(View.VISIBLE);
			float density = getResources().getDisplayMetrics().density;
			int dimension = AppUtils.scaleToPixels(density, 10);
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dimension, dimension);
	        layoutParams.gravity = Gravity.CENTER_VERTICAL;
	        layoutParams.rightMargin = AppUtils.scaleToPixels(density, 4);
			for (int i=0;i<photoCount;i++)
			{
				ImageView dot = new ImageView(this);
				dot.setImageResource(DrawableIds.dot_unselected);
				dot.setLayoutParams(layoutParams);
				dotsLayout.addView(dot);
				dots.add(dot);
			}
			if (photoPosition < dots.size())
			{
				dots.get(photoPosition).setImageResource(DrawableIds.dot_selected);
			}
		}
		else
		{
			dotsLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * On a cache hit it applies the effect and shows the picture. On a miss it starts a download,
	 * and onFileCached calls back here once the file is cached.
	 */
	private void loadProfileBitmap(String imageUrl)
	{
		photoBitmap = ImageLoader.getInstance().getBitmap(imageUrl);
		if (photoBitmap == null)
		{
			ImageLoader.getInstance().download(photoUrl);
		}
		else
		{
			photoBitmap = BitmapEffects.applyEffect(photoBitmap, 6);
			profilePic.setImageBitmap(photoBitmap);
		}
	}
	
	/**
	 * 27 is the dialog id from the save button for non-premium users, and 28 is the one from the
	 * report button.
	 */
	@Override
	protected void onPositiveClick(int resourceId) 
	{
		switch (resourceId)
		{
		case 27:
			openActivity(PremiumUpgradeActivity.class, null);
			break;
		case 28:
			PrivatePhotosModel pp = user.getPrivatePhotosModel();
			// When photoPosition is out of range of the model's photos, the report is sent with
			// photo id 0.
			reportPhoto(pp.getPhotos().size() > photoPosition ? pp.getPhotos().get(photoPosition).getPhotoId() : 0);
			break;
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Returns before setting the content view, so none of the view fields are assigned in that
        // case.
        if (redirectToLauncherIfNotReady())
        {
        	return;
        }
        requestNoTitleWindow();
        setContentView(LayoutIds.photo_browsing);
        
        user = (UserModel) getIntent().getSerializableExtra("USER");
        data = (DataModel) getIntent().getSerializableExtra("DATA");
        
        photoGallery = (SingleSwipeGallery) findViewById(IdIds.photo_browsing_gallery);
        profilePic = (ImageView) findViewById(IdIds.photo_browsing_profile_pic);
        headerText = (TextView) findViewById(IdIds.photo_browsing_header_text);
        dotsLayout = (LinearLayout) findViewById(IdIds.dots_layout);
        ImageView btnSave = (ImageView) findViewById(IdIds.photo_browsing_btn_save);
        ImageView btnReport = (ImageView) findViewById(IdIds.photo_browsing_btn_report);
        
        if (user != null)
        {
        	headerText.setText(user.getProfileName() + "\n" + getString(StringIds.private_photos));
        	
        	// A supplied list is shown as-is, starting at "EXTRAS_POSITION" (default 0), and the
        	// report button is hidden. Without a list, the private photos are fetched from the
        	// server.
        	ArrayList<String> extraPhotos = getIntent().getStringArrayListExtra("EXTRAS_LIST");
        	if (extraPhotos != null)
        	{
        		photoPosition = getIntent().getIntExtra("EXTRAS_POSITION", 0);
        		showPhotos(extraPhotos);
        		btnReport.setVisibility(View.GONE);
        	}
        	else
        	{
        		loadPrivatePhotos();
        	}
        	
        	View back = findViewById(IdIds.photo_browsing_back);
        	back.setOnClickListener(new OnClickListener() 
            {
            	public void onClick(View v) 
            	{
            		finish();
            	}
            });
        	
        	// The profile picture loads only when a small photo name exists, with this activity as
        	// the load listener.
        	if (user.getPhotos().getSmall() != null && user.getPhotos().getSmall().length() > 0)
        	{
        		photoUrl = data.getPhotosPath() + "/" + user.getPhotos().getSmall();
        		ImageLoader.getInstance().load(photoUrl, this, true);
        	}
        	
        	btnSave.setOnClickListener(new OnClickListener() 
            {
            	public void onClick(View v) 
            	{
            		if (BaseActivity.isPremiumUser())
            		{
            			// The adapter is null until the photos are shown, and the size check keeps
            			// a stale position from indexing past the URL list.
            			if (photoAdapter != null && photoAdapter.getImageUrls().size() > photoPosition)
                		{
                			String url = photoAdapter.getImageUrls().get(photoPosition);
                			// The value passed as photoUserId is the current uptime, and it only
                			// ends up in the saved file's name.
                			savePhoto(user.getProfileName(), url, SystemClock.uptimeMillis());
                		}
            		}
            		else
            		{
            			PhotoBrowsingActivity.this.showTwoButtonDialog(27, PhotoBrowsingActivity.this.getString(StringIds.vip_members_only), PhotoBrowsingActivity.this.getString(StringIds.save_upgrade_photos), PhotoBrowsingActivity.this.getString(StringIds.upgrade), PhotoBrowsingActivity.this.getString(StringIds.no_thanks));
            		}
            	}
            });
        	
        	btnReport.setOnClickListener(new OnClickListener() 
            {
            	public void onClick(View v) 
            	{
            		PhotoBrowsingActivity.this.showTwoButtonDialog(28, PhotoBrowsingActivity.this.getString(StringIds.report), PhotoBrowsingActivity.this.getString(StringIds.report_photo_title), PhotoBrowsingActivity.this.getString(StringIds.report), PhotoBrowsingActivity.this.getString(StringIds.cancel));
            	}
            });
        }
        else
        {
        	finish();
        }
    }    
    
    @Override
	public void onDestroy()
	{
		super.onDestroy();
		// Only the effect-processed profile bitmap is recycled here. Gallery images are left to
		// the adapter's release.
		if (photoBitmap != null)
		{
			photoBitmap.recycle();
		}
		photoBitmap = null;
		if (photoAdapter != null)
		{
			photoAdapter.release();
		}
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    			
    	return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) 
    {
    	String logMessage = "onKeyDown " + keyCode;
        // Back closes the activity and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
        	finish();
    		return true;
        }
        else if (photoAdapter != null && (msg.getAction() == KeyEvent.ACTION_UP || msg.getAction() == KeyEvent.ACTION_DOWN))
        {
        	// arrows
        	if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
	        {
        		// Clamped at the first photo, so a left press on photo 0 stays on 0.
        		photoPosition--;
        		if (photoPosition < 0)
        		{
        			photoPosition = 0;
        		}
        		photoGallery.setSelection(photoPosition);
	        	updateSelectedDot();
	        	// Returns false, so the event is not reported as consumed even after the move.
	        	return false;
	        }
        	else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
	        {
        		photoPosition++;
        		// Clamped to the last index: with 5 URLs, a right press at position 4 stays on 4.
        		if (photoPosition >= photoAdapter.getImageUrls().size())
        		{
        			photoPosition = photoAdapter.getImageUrls().size() - 1;
        		}
        		photoGallery.setSelection(photoPosition);
	        	updateSelectedDot();
	        	return false;
	        }
        }
        return super.onKeyDown(keyCode, msg);
    }

	/**
	 * Only the profile-picture URL is handled. The bitmap work is posted to the UI thread because
	 * it updates an ImageView.
	 */
	@Override
	public void onFileCached(final String url) 
	{
		String logMessage = "handleFileObjectCached() " + url;
		if (url.equals(photoUrl))
		{
			runOnUiThread(new Runnable() 
	    	{
				@Override
				public void run() 
				{
					loadProfileBitmap(photoUrl);
				}
			});
		}
	}

	@Override
	public void onFileCacheError(String url, Exception e) 
	{		
	}

	/**
	 * Called both from the image loader and directly from downloadPhoto on the worker thread, so
	 * the dialog update is posted to the UI thread. It does nothing until showSaveProgress has
	 * created the dialog.
	 */
	@Override
	public void onProgress(String url, final int percentDownloaded) 
	{
		runOnUiThread(new Runnable() 
	    {
	    	@Override
			public void run() 
			{
	    		if (saveProgressDialog != null)
	                saveProgressDialog.setProgress(percentDownloaded);
			}
		});
	}

	/**
	 * By this point the parser passed to fetchDocument has filled the user's private photos model,
	 * so refreshOnResume can read it.
	 */
	@Override
	public void onMessage(String document) 
	{
		String logMessage = "handleDocumentParsed() " + document;
		dismissProgress();		
		runOnUiThread(new Runnable() 
    	{
			@Override
			public void run() 
			{
				refreshOnResume();
			}
		});
	}

	@Override
	public void onFailure(String message, Exception e) 
	{
		String logMessage = "handleParseError " + message;
		e.printStackTrace();
		dismissProgress();	
		// Dialog id 10 has no case in onPositiveClick, so pressing OK only closes the dialog.
		showTwoButtonDialog(10, getString(StringIds.error), getString(StringIds.unable_to_connect), getString(StringIds.ok), null);
	}
	
	/**
	 * Same setup as refreshOnResume, except that photoPosition keeps the value from the intent
	 * extra instead of resetting to 0.
	 */
	private void showPhotos(List<String> photos)
	{
		if (photos.size() > 0)
		{
			String logMessage = "URL: " + photos.get(0);
			createDots(photos.size());
			photoAdapter = new PhotoGalleryAdapter2(this, photos, null, false);
			photoGallery.setAdapter(photoAdapter);
			photoGallery.setOnItemSelectedListener(itemSelectedListener);
			photoGallery.setOnItemClickListener(new OnItemClickListener() 
	        {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id)
				{
					String logMessage = "photo position clicked " + position;
				}
			});
			photoGallery.setSelection(photoPosition);
			updateSelectedDot();
		}
	}
	

	/**
	 * Two paths. If the URL is not cached, it downloads on an AsyncTask with a progress dialog and
	 * shows a toast in onPostExecute. If it is cached, it writes the cached bitmap straight away
	 * on the calling thread.
	 */
	private void savePhoto(final String profileName, final String photoUrl, final long photoUserId)
	{
		if (!ImageLoader.getInstance().isCached(photoUrl, false))
		{
			new AsyncTask<String, Integer, String>()
			{
				@Override
				protected String doInBackground(String... params) 
				{
					downloadPhoto(profileName, photoUrl, photoUserId);
					return null;
				}
				
				@Override
		        protected void onPreExecute() 
		        {
		            super.onPreExecute();
		            PhotoBrowsingActivity.this.showSaveProgress();
		        }

		        @Override
		        protected void onPostExecute(String messageBack)
		        {
		            super.onPostExecute(messageBack);
	                if (saveProgressDialog != null)
	                    saveProgressDialog.dismiss();
		            if (saveFailed)
		                PhotoBrowsingActivity.this.showToast(PhotoBrowsingActivity.this.getString(StringIds.sd_card_error), Toast.LENGTH_LONG);
		            else
		                PhotoBrowsingActivity.this.showToast(PhotoBrowsingActivity.this.getString(StringIds.saved_to) + " " + PhotoBrowsingActivity.this.getString(StringIds.sdcard_directory_path) + "/archive/photos", Toast.LENGTH_LONG);
		        }
			}.execute(new String[]{});
		}
		else
		{
			Bitmap bitmap = ImageLoader.getInstance().getBitmap(photoUrl);
			// For example, profile "name", id 500 and uptime 900 give "name_photo_500_900.jpg".
			// The uptime suffix keeps repeated saves from reusing a file name.
			String filename = profileName + "_photo_" + photoUserId + "_" + SystemClock.uptimeMillis() + ".jpg";
			// When the bitmap cannot be fetched even though the URL counts as cached, no file is
			// written and no toast is shown.
			if (bitmap != null)
			{
				if (SdcardImages.saveBitmap(this, bitmap, getString(StringIds.sdcard_directory_path) + "/" + "archive/photos", filename))
				{
					showToast(getString(StringIds.saved_to) + " " + getString(StringIds.sdcard_directory_path) + "/archive/photos", Toast.LENGTH_LONG);
				}
				else
				{
					showToast(getString(StringIds.sd_card_error), Toast.LENGTH_LONG);
				}
			}
		}
	}
	
	/**
	 * Runs on the AsyncTask worker thread. Any IOException is printed and marks the save as
	 * failed, so onPostExecute reports an error instead.
	 */
	private void downloadPhoto(String profileName, String photoUrl, long photoUserId)
	{
	    // Reset before each download so a failure from an earlier save does not carry over into
	    // this one.
	    saveFailed = false;
	    HttpURLConnection c = null;
	    FileOutputStream f = null;
	    InputStream in = null;
	    File file2 = null;
	    try 
	    {
	        URL url = new URL(photoUrl);
	        c = (HttpURLConnection) url.openConnection();
	        c.setRequestMethod("GET");
	        // Only a connect timeout is set: 15 seconds.
	        c.setConnectTimeout(15 * 1000);
	        c.setDoInput(true);
	        c.connect();
	        
	        String filename = profileName + "_photo_" + photoUserId + "_" + SystemClock.uptimeMillis() + ".jpg";
	        file2 = new File(SdcardImages.getImagesDir(this, getString(StringIds.sdcard_directory_path) + "/archive/photos"), filename);
	        f = new FileOutputStream(file2);
	
	        in = c.getInputStream();
	
	        // Without a content-length header, lengthOfFile stays -1 and no progress is reported,
	        // so the bar stays at 0 until the task finishes.
	        String contentLength = c.getHeaderField("content-length");
	        int lengthOfFile = -1;
	        if (contentLength != null)
	        {
	        	lengthOfFile = Integer.parseInt(contentLength);
	        }
	        byte[] buffer = new byte[1024];
	        int len1 = 0;
	        int total = 0;
	        int currentProgress = 0;

	        while ((len1 = in.read(buffer)) != -1) 
	        {
	            total += len1;
	            f.write(buffer, 0, len1);
	            if (lengthOfFile != -1)
	            {
	            	// Integer percent of the bytes so far: 51200 of 102400 gives 50. It is
	            	// reported only when it changes, so there are at most about 101 calls.
	            	int progress = total * 100 / lengthOfFile;
	            	if (progress != currentProgress)
	            	{
	            		currentProgress = progress;
	            		onProgress(photoUrl, progress);
	            	}
	            }
	        }
	        f.close();
	        in.close();
	        c.disconnect();
	    } 
	    catch (IOException e) 
	    {
	        // The partial file is deleted so that a failed download leaves no broken image in the
	        // photos folder.
	        e.printStackTrace();
	        saveFailed = true;
	        closeQuietly(f);
	        closeQuietly(in);
	        if (c != null)
	        {
	        	c.disconnect();
	        }
	        if (file2 != null)
	        {
	        	file2.delete();
	        }
	    }
	}

	/**
	 * Close that ignores failures, used on the error path where a stream may be null or already
	 * broken.
	 */
	private static void closeQuietly(Closeable stream)
	{
		if (stream != null)
		{
			try
			{
				stream.close();
			}
			catch (IOException ignored)
			{
			}
		}
	}

	/**
	 * The placeholder "--username--" in the body text is replaced with the profile name and the
	 * photo id is appended, so a body "report --username--" with id 42 becomes "report <name> 42".
	 * The request posts "mem_id" and "message".
	 */
	private void reportPhoto(long photoId)
	{
		if (user != null)
		{
			String description = getString(StringIds.report_photo_body);
			if (description.contains("--username--"))
				description = description.replace("--username--", user.getProfileName());
			description += " " + photoId;
			String logMessage = "Message: " + description;
			List<String[]> params = new ArrayList<String[]>();
			params.add(new String[]{"mem_id", user.getId() + ""});
			params.add(new String[]{"message", description});
			SimpleRequest req;
			try 
			{
				req = new SimpleRequest(this)  
				{
				    @Override
				    protected void notifyStatus(int status) 
				    {
				    	// Only status 1 shows the success toast. The toast is posted to the UI
				    	// thread because notifyStatus may run elsewhere.
				    	if (status == 1)
				    	{
				    		runOnUiThread(new Runnable() 
					        {
				    			public void run() 
				    			{
				    				PhotoBrowsingActivity.this.showToast(PhotoBrowsingActivity.this.getString(StringIds.user_reported), Toast.LENGTH_SHORT);
				    			}
					        });
				    	}
				    }
				};
				req.setFullUrl("utilities/report/user");
				req.setProgressResource(StringIds.reporting_user);
				req.setErrorResource(StringIds.error_reporting);
				req.setParams(params);
				req.setShowProgress(true);
				req.execute();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		else
		{
			showToast(getString(StringIds.error_reporting), Toast.LENGTH_SHORT);
		}
	}
}
