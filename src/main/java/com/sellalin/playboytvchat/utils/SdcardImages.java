/*
 * Reads and writes image bitmaps on external storage. Saving and getImagesDir resolve an images
 * directory through StorageDirs, with a path resolver backed by the default shared preferences,
 * while loadImageFromSdcard uses a fixed folder under the external storage root. Loaders return
 * null instead of throwing when a file is missing or can't be decoded, and the sampled loaders
 * shrink images at decode time to save memory.
 */
package com.sellalin.playboytvchat.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.sellalin.playboytvchat.utils.files.FileSystemPathStorage;
import com.sellalin.playboytvchat.utils.files.StorageDirs;
import com.sellalin.playboytvchat.utils.files.StoragePathResolver;
import com.sellalin.playboytvchat.utils.files.StorageType;
import com.sellalin.xpandedlibrary.StringIds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SdcardImages {
	private static String getSdcardPath(Context context) {
		// Ends with a slash so an image name can be appended directly.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(StringIds.sdcard_directory_path) + "/";
		return path;
	}
	
	public static File getSdcardFile(String fileName) {
		File f =  new File(Environment.getExternalStorageDirectory(), fileName);
		return f;
	}
	
	public static boolean isSdcardMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	public static File getImagesDir(Context context, String appDir) throws IOException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        File dir = StorageDirs.getStorageDir(new StoragePathResolver(new FileSystemPathStorage(prefs)), StorageType.IMAGES, appDir);
        // StorageDirs ignores a failed mkdirs, so this check turns that failure into an
        // IOException.
        if (!dir.isDirectory()) {
            throw new IOException("Cannot create " + dir.getAbsolutePath());
        }
        return dir;
	}
	
	public static boolean saveBitmap(Context context, Bitmap bitmap, String appDir, String fileName) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        File imageDir = StorageDirs.getStorageDir(new StoragePathResolver(new FileSystemPathStorage(prefs)), StorageType.IMAGES, appDir);
		// The directory isn't checked here; if it couldn't be created, opening the stream fails
		// and false is returned.
		File file = new File(imageDir, fileName);
		
		try{
			FileOutputStream out = new FileOutputStream(file);
			try {
				// PNG is lossless, so the quality value 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				// The finally closes the stream even when compress throws, and the outer catch
				// then reports false.
				out.close();
			}
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	public static Bitmap loadImageFromSdcard(Context context, String imageName) {
		Bitmap bitmap = null;
		String imagePath = getSdcardPath(context) + imageName;
		
        try{
			if (new File(imagePath).exists()) {
				// decodeFile returns null for data it can't decode, so a null result covers both a
				// missing file and a bad one.
				bitmap = BitmapFactory.decodeFile(imagePath); 
			}
		}catch (Exception e) {
			e.printStackTrace();
		}//end try
		
		return bitmap;
	}
	
	public static Bitmap loadImageFromPath(String imagePath) {
		Bitmap bitmap = null;
		
        try{
			if (new File(imagePath).exists()) {
				bitmap = BitmapFactory.decodeFile(imagePath); 
			}
		}catch (Exception e) {
			e.printStackTrace();
		}//end try
		
		return bitmap;
	}
	
	public static Bitmap loadScaledImage(String imagePath, int width, int height, int sampleSize){
		final int SAMPLING_FACTOR = sampleSize;
		Bitmap bitmap = null;
		BitmapFactory.Options options;
		
		try {
			if (new File(imagePath).exists()) {
				options = new BitmapFactory.Options();
	            // A factor of 4 keeps one pixel in four along each side, so a 2000x1600 image
	            // decodes as 500x400.
	            options.inSampleSize = SAMPLING_FACTOR;
	            bitmap = BitmapFactory.decodeFile(imagePath, options);
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
		
		return bitmap;
	}
	
	public static Bitmap loadSampledImage(String imagePath, int width, int height){
		Bitmap bitmap = null;
		BitmapFactory.Options options;
		
        try {
            if (new File(imagePath).exists()) {
                options = new BitmapFactory.Options();
                
                // These options have had no bounds decode, so outWidth and outHeight are still 0
                // when calculateSampleSize reads them.
                options.inSampleSize = calculateSampleSize(options, width, height);

                bitmap = BitmapFactory.decodeFile(imagePath, options);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

		return bitmap;
	}
	
	public static int calculateSampleSize(BitmapFactory.Options options, int requestedWidth, int requestedHeight) {
		int sampleSize = 2;
		int divisor = 1;
		int height = options.outHeight;
		int width = options.outWidth;
		int halfHeight = height / 2;
		int huafWidth = width / 2;
		
		//--- the divisor found here is not used; the result is 2, or 4 for small widths
		if(height > requestedHeight || width > requestedWidth){
			while((huafWidth / divisor) > requestedWidth && (halfHeight / divisor) > requestedHeight){
				divisor *= 2;
			}
		}
		
		// The width threshold is strict: 149 gives 4, while 150 keeps 2.
		if(requestedWidth < 150){
			sampleSize = 4;
		}
		
		return sampleSize;
	}
}
