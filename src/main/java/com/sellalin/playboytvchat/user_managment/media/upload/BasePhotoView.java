/*
 * Base activity that shrinks a chosen photo file and uploads it, plus bitmap helpers for scaling,
 * cropping and copying. startUpload stores the path, runs reduceFileSize on a new thread and then
 * messages the handler, which calls doUpload with the stored path. doUpload sends the file through
 * a SimpleRequest to the gallery or private-photos URL on large screens, or through
 * PhotoUploadTask to the profile-photo URL, adding the watermark config when set. On success both
 * evict the cached small profile photo, mark the login model dirty, log an event and finish with
 * RESULT_OK.
 */
package com.sellalin.playboytvchat.user_managment.media.upload;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.login.LoginModel;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.request.SimpleRequest;
import com.sellalin.playboytvchat.utils.WifiUtils;
import com.sellalin.xpandedlibrary.StringIds;
import app.cache.ImageLoader;
import app.core.config.model.ConfigModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class BasePhotoView extends BaseActivity {
	/**
	 * 1,048,576 bytes; reduceFileSize compares file lengths against multiples of it.
	 */
	public static long ONE_MEGABYTE = 1024 * 1024;
	/**
	 * Written by startUpload before the worker thread starts and read when the handler runs, so
	 * the upload uses whatever path startUpload stored last.
	 */
	private String photoPath;
	private ConfigModel watermark;
	private boolean isPrivate;
	/**
	 * Reused as BitmapFactory temporary storage by decodeScaled, allocated at 16 KB on first use.
	 */
	protected byte[] decodeBuffer = null;
    
    public static Bitmap scaleBitmap(Bitmap bitmap, int i, int j) {
    	return Bitmap.createScaledBitmap(bitmap, i, j, true);
    }
    
    /**
     * Built with the no-argument constructor, so messages run on the thread that created this
     * activity object; the message content is ignored.
     */
    private Handler handler = new Handler() {
    	@Override
		public void handleMessage(Message msg) { 
    		doUpload(photoPath);
    	}
    };

    protected void startUpload(final String path) {
    	
    	photoPath = path;
    	new Thread() {
    		public void run() {
    			reduceFileSize(path);
    			handler.sendEmptyMessage(0);
    		}
    	}.start();
    }
    
    protected void doUpload(String path) {
    	String lab = "uploadPhoto() " + path;
    	File photoFile = null;

		if ( isLargeScreen( this ) ) {
			String url = "edit_profile/gallery/add";

			if(isPrivate) {
				url = "mypage/private/photos/add";
			}
			photoFile = new File(path);
			SimpleRequest uploadTask = new SimpleRequest(this) {

				@Override
				protected void notifyError(Exception e) {
					super.notifyError(e);
				}

					@Override
					protected void notifyStatus(int status) {
						// Only status 1 is handled here; other statuses leave the activity open.
						if(status == 1) {
				    		// everything went ok
				    		LoginModel loginModel = ApplicationModel.getInstance().getLoginModel();
							// Removes the cache entry under the small profile photo path so the
							// old image is not served from cache.
							String path = loginModel.getPhotosPath() + "/" + loginModel.getUserModel().getPhotos().getSmall();

				    		ImageLoader.getInstance().evict(path);
							loginModel.setDirty(true);
							sessionState.trackEvent("Upload_Photos", "upload_photo", "successful");
							setResult(RESULT_OK);
							finish();
						}
						}
					};

			try {
				uploadTask.setFullUrl(url);
				uploadTask.addFile(new FileInputStream(photoFile), "photo", "filename.jpg", "image/jpeg");

				if(watermark != null) {
					uploadTask.addWatermark(watermark);
				}
				uploadTask.execute();
			} catch (Exception e) {

			}
		}
		else {
			photoFile = new File(path);
			PhotoUploadTask uploadTask = new PhotoUploadTask(this, this, false);
			try {
				uploadTask.addDefaultHandler();
				uploadTask.setFullUrl("mypage/edit/photo");
				uploadTask.setProgressResource(StringIds.uploading_photo);
				uploadTask.setErrorResource(StringIds.error_uploading_photo);
				uploadTask.addFile(new FileInputStream(photoFile), "photo", "filename.jpg", "image/jpeg");

				if(watermark != null) {
					uploadTask.addWatermark(watermark);
				}
				uploadTask.execute();
			} catch (FileNotFoundException e) {

			}
		}
    }
    
    protected void refreshOnResume() {
    	
    	try {
    		Intent intent1 = new Intent("android.intent.action.GET_CONTENT");
    		intent1.setType("image/*");
    		startActivityForResult(intent1, 100);
    	}
    	catch (Exception exception) {
    		exception.printStackTrace();
    	}
    }
	
	public void setPrivate(boolean val) {
		isPrivate = val;
	}

	/*
		Shrinks the image file in place before upload; the thresholds
		depend on whether the connection is fast
	 */
	public void reduceFileSize(String path) {
		File f = new File(path);
		long size = f.length();
		
		String lab = "photo size " + size;

		// Example on a slow connection: a 3 MB file (3,145,728 bytes) is above 2.8 MB (2,936,012.8
		// bytes) but not 5.6 MB, so it is rewritten at sample size 4; files of 1.2 MB or less stay
		// untouched.
		if(!WifiUtils.isWifiFast(this)) {
			
			if (size > (BasePhotoView.ONE_MEGABYTE * 5.6)) {
				compressFile(f ,6);
			} else if (size > (BasePhotoView.ONE_MEGABYTE * 2.8)) {
				compressFile(f ,4);
			} else if (size > (BasePhotoView.ONE_MEGABYTE * 1.2)) {
				compressFile(f ,2);
			}
		} else {
			// On a fast connection files up to 4 MB are sent as they are
			String lab2 = "reduce size from: "+size;
			if (size > (BasePhotoView.ONE_MEGABYTE * 5.6)) {
				compressFile(f ,4);
			} else if (size > (BasePhotoView.ONE_MEGABYTE * 4)) {
				compressFile(f ,2);
			}
		}
		
		f = new File(path);
		size = f.length();
		
		String lab3 = "size after: "+size;
	}

	/**
	 * Adjust the bitmap size to fit the screen
	 */
	static public Bitmap fitToScreen(Bitmap bitmap, int screenWidth, int screenHeight) { 
		
		int modWidth = bitmap.getWidth();
		int modHeight = bitmap.getHeight();
		
		String lab = "bitmap width "+modWidth + " height "+modHeight 
				+" -- "+screenWidth+" x "+screenHeight;
		
		boolean fitsWidth = false;
		boolean fitsHeight = false;
		
		// if width greater than screen width, reduce it the diff
		if(bitmap.getWidth() > screenWidth) {
			String lab2 = "Bitmap width > screen "+bitmap.getWidth();
			int diff = bitmap.getWidth() - screenWidth;
			modWidth = (int)((int)bitmap.getWidth() - diff);
			float ratio = (float)modWidth/bitmap.getWidth();
			modHeight = (int)((int)bitmap.getHeight()*ratio);
			fitsWidth = true;
		}
		
		// This check uses the width-reduced height but takes its ratio against the original
		// height, so a 1000 x 3000 bitmap on the same screen becomes 640 x 1920 with its aspect
		// ratio kept.
		if(modHeight > screenHeight) {
			String lab3 = "Bitmap height > screen "+modHeight;
			int diff = modHeight - screenHeight;
			modHeight = modHeight - diff;
			float ratio = (float)modHeight/bitmap.getHeight();
			modWidth = (int)((int)bitmap.getWidth()*ratio);
			fitsHeight = true;
		} 
		
		String lab4 = "after modify "+modWidth + " x " + modHeight;
		
		// The input bitmap is returned unchanged when it already fits or when a computed side
		// rounds to 0.
		if(fitsWidth || fitsHeight) {
			if(modWidth != 0 && modHeight != 0) {
				bitmap = scaleBitmap(bitmap, modWidth, modHeight);
			}
		}
			return bitmap;		
	}
	
	
	public void setWatermark(ConfigModel watermark) {
		this.watermark = watermark;	
	}

	protected Bitmap decodeScaled(String path, int maxWidth, int maxHeight, boolean noResize)
	{
		String s = "loadBitmapSized(): " + path;

		if ( decodeBuffer == null ) decodeBuffer = new byte[ 16 * 1024 ];

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inTempStorage = decodeBuffer;

		// This pass only reads the dimensions into options without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile( path, options );

		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		s = "loadBitmapSized() original: " + width + " x " + height;

		// Count how often both sides can be halved while staying above the limits
		int sampleSize = 0;
		int qHeight = height;
		int qWidth = width;

		// Example: 4000 x 3000 with limits 500 x 500 counts 2 halvings, because 3000 >> 3 = 375 is
		// no longer above 500, so it decodes at about 1000 x 750.
		while ( (qHeight >> (sampleSize + 1)) > maxHeight && (qWidth >> (sampleSize + 1)) > maxWidth )
		{
			sampleSize++;
		}

		Bitmap bm = null;

		if ( sampleSize > 0 )
		{
			options.inJustDecodeBounds = false;

			options.inSampleSize = 1 << sampleSize;
			options.outWidth  = width >> sampleSize;
			options.outHeight = height >> sampleSize;
			// Each counted halving doubles the sample size, e.g. 2 halvings give 4, with a minimum
			// of 2. Below API 23 the sample size is always 4.

			if(options.inSampleSize < 2) {
				options.inSampleSize = 2;
			}

			if(Build.VERSION.SDK_INT < 23) {
				options.inSampleSize = 4;
			}

			s = "bitmap options "+options.inSampleSize;

			bm = BitmapFactory.decodeFile( path, options );
		}
		else
		{
			// Small source image: fixed sample size per API level
			options.inJustDecodeBounds = false;
			if(Build.VERSION.SDK_INT <= 21) {
				options.inSampleSize = 6;
			} else if(Build.VERSION.SDK_INT < 23) {
				options.inSampleSize = 4;
			} else {
				options.inSampleSize = 2;
			}


			bm = BitmapFactory.decodeFile( path, options );
		}

		Bitmap resized = bm;
		if ( !noResize )
		{
			// Unless noResize is set, the result is cropped to a centred square and scaled; the
			// 1000 x 750 example becomes a 750 x 750 crop at x 125, scaled to 500 x 500.
			resized = resizeBitmap2(bm, maxWidth, maxHeight );
		}

		return resized;
	}

	/**
	 * Crops the centre square of the bitmap, sized by its shorter side,
	 * and scales it to w x h.
	 */
	protected Bitmap resizeBitmap2(Bitmap bm2, int w, int h) {
		String lab = "resizeBitmap() "+w+" "+h;
		
		if(bm2 == null) return null;
		
		int w2 = bm2.getWidth();
		int h2 = bm2.getHeight();
		
		String lab2 = "resizeBitmap() original "+w2+" x "+h2;
		
		int x = 0;
		int y = 0;
		int s;
		
		// landscape mode
		if(w2 > h2) {
			s = h2;
			x = (int)(w2 - h2) >> 1;
		}
		// portrait mode
		else {
			s = w2;
			y = (int)(h2 - w2) >> 1;
		} 
	
		// Both factors map the square side s to w and h, so when w and h differ the square is
		// stretched to a w x h rectangle.
		float scaleWidth = (float)w/s; 
		float scaleHeight = (float)h/s;
		
		Matrix matrix = new Matrix();
 
        // resize the bit map
	    matrix.postScale(scaleWidth, scaleHeight);
		bm2 = Bitmap.createBitmap(bm2, x, y, s, s, matrix, true);
		
		return bm2;
	}
	
	 /**
	  * Compress file in place
	  * @param scale the decoder sample size, ie. value 2 halves each side
	  */
	private void compressFile(File f, int scale) {
		
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inSampleSize = scale;
			FileInputStream inputStream = new FileInputStream(f);
			Bitmap selectedBitmap = null;
			try {
				selectedBitmap = BitmapFactory.decodeStream(inputStream, null, o);
			} finally {
				// The input is closed before the output stream opens, because opening a
				// FileOutputStream on the same file truncates it.
				inputStream.close();
			}
			// If decoding fails the file is left as it was.
			if (selectedBitmap == null) {
				return;
			}
		 
			// here i override the original image file
			FileOutputStream outputStream = new FileOutputStream(f);
			try {
		    	// The sampled bitmap replaces the file's contents as JPEG at quality 80, so the
		    	// file keeps its name while its pixel size shrinks.
		    	selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
		    	outputStream.flush();
			} finally {
		    	outputStream.close();
			}
			 
			if(selectedBitmap != null) {
				selectedBitmap.recycle();
			}
		 }
		 catch (Exception e) {
			 e.printStackTrace();
		 }
	}

	/**
	 * Returns true only when external storage is writable, src exists and the channel copy
	 * completes; any exception yields false.
	 */
	public boolean copyFile(File src, File dst) {
		FileChannel inChannel;
		try {
			if(Environment.getExternalStorageDirectory().canWrite()) {
				if(src.exists()) {
					inChannel = new FileInputStream(src).getChannel();
					FileChannel outChannel = new FileOutputStream(dst).getChannel();

					outChannel.transferFrom(inChannel, 0, inChannel.size());
					inChannel.close();
					outChannel.close();
					return true;
				}
			}	
		} catch (Exception e) {
			
		}
		return false;
	}
}
