/*
 * Shows photos full screen in a swipe gallery with a row of position dots, starting at the index
 * given by the "POS" extra. The "PERSONAL_PHOTOS" extra picks the source: either the app's own
 * user photos held in ApplicationModel, or a user and data model read from byte arrays in the
 * extras. For the second source the URLs come from buildPhotoUrls, with the profile's large photo
 * as a fallback. photoPosition sets the first selection and then follows the gallery's selection
 * to move the dots.
 */
package com.sellalin.playboytvchat.media_viewer;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sellalin.common.dom.DocumentObject;
import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.DataModel;
import com.sellalin.playboytvchat.model.MyUserPhotoModel;
import com.sellalin.playboytvchat.model.MyUserPhotosModel;
import com.sellalin.playboytvchat.model.PhotosModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.ui.PhotoGalleryAdapter;
import com.sellalin.playboytvchat.ui.SingleSwipeGallery;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotosFullScreenView extends BaseActivity
{
	private UserModel user;
	private DataModel data;
	private SingleSwipeGallery photoGallery;
	private PhotoGalleryAdapter photoAdapter;
	private int photoPosition = 0;
	private LinearLayout dotsLayout;
	private List<ImageView> dots;
	private boolean personalPhotos = false;
	
	/**
	 * Reads the start position and turns the "USER" and "DATA" byte arrays back into models with
	 * DocumentObject.read. A failed read calls finish, and onCreate also checks both models for
	 * null before using them.
	 */
	private void refreshOnResume()
	{
		Bundle extras = getIntent().getExtras();
		photoPosition = extras.getInt("POS");
		ByteArrayInputStream bais = new ByteArrayInputStream(extras.getByteArray("USER"));
		try 
		{
			user = (UserModel) DocumentObject.read(bais);
		} 
		catch (Exception e) 
		{
			finish();
		}
		try 
		{
			bais.close();
		} 
		catch (Exception e) 
		{
		}
		ByteArrayInputStream bais2 = new ByteArrayInputStream(extras.getByteArray("DATA"));
		try 
		{
			data = (DataModel) DocumentObject.read(bais2);
		} 
		catch (Exception e) 
		{
			finish();
		}
		try 
		{
			bais2.close();
		} 
		catch (Exception e) 
		{
		}
	}
	
	/**
	 * Picks the largest available size for each photo and falls back to the DataModel's photos
	 * path when the photos model has none. A photo with no usable size adds an empty string, so
	 * list positions still match photo indexes and dot positions.
	 */
	private void loadPersonalPhotos()
	{
		MyUserPhotosModel myPhotos = ApplicationModel.getInstance().getMyUserPhotosModel();
		if (myPhotos.hasPhotos())
		{
			String photosPath = myPhotos.getPathPhotos();
			if (photosPath == null)
			{
				DataModel dataModel = ApplicationModel.getInstance().getDataModel();
				if (dataModel != null)
				{
					photosPath = dataModel.getPhotosPath();
				}
			}
			List<String> photos = new ArrayList<String>();
			for (MyUserPhotoModel photoModel : myPhotos.getPhotos())
			{
				if (photoModel.hasXLargePhoto())
				{
					photos.add(photosPath + "/" + photoModel.getXLarge());
				}
				else if (photoModel.hasLargePhoto())
				{
					photos.add(photosPath + "/" + photoModel.getLarge());
				}
				else if (photoModel.hasMediumPhoto())
				{
					photos.add(photosPath + "/" + photoModel.getMedium());
				}
				else
				{
					photos.add("");
				}
			}
			showPhotos(photos);
		}
	}
	
	/**
	 * When buildPhotoUrls yields nothing, the large profile photo is shown alone. If there is
	 * none, profileUrl stays empty, so the gallery still gets exactly one item.
	 */
	private void loadPhotos()
	{
		List<String> openPhotos = buildPhotoUrls(user, data, true);

		PhotosModel pm = user.getPhotos();
		String profileUrl = "";
		if (user.getPhotos().hasLargePhoto())
		{
			profileUrl = data.getPhotosPath() + "/" + pm.getLarge();            	
		}
		if (openPhotos.isEmpty())
    	{
    		openPhotos.add(profileUrl);
    	}
		
		showPhotos(openPhotos);
	}
	
	/**
	 * Same marking rule as the other viewer: everything is unselected, then the dot at
	 * photoPosition is marked if it exists.
	 */
	private void updateSelectedDot()
	{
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
	
	private void showPhotos(List<String> photos)
	{
		createDots(photos.size());
		// The gallery itself is passed to the adapter, and the last argument is true here, unlike
		// the private-photo viewer.
		photoAdapter = new PhotoGalleryAdapter(this, photos, photoGallery, true);
		photoGallery.setAdapter(photoAdapter);
		photoGallery.setOnItemSelectedListener(new OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) 
			{
				photoPosition = position;
				updateSelectedDot();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{
			}
		});
		// The initial selection comes from the "POS" extra.
		photoGallery.setSelection(photoPosition);
	}
	
	/**
	 * Looks up the dots row on each call, and builds a 10dp dot per photo with a 2dp right margin
	 * only when there are two or more photos. It adds dots without clearing old ones.
	 */
	private void createDots(int photoCount)
	{
		dotsLayout = (LinearLayout) findViewById(IdIds.dots_layout);
		dots = new ArrayList<ImageView>();
		if (photoCount > 1)
		{
			float density = BaseActivity.getScreenDensity(this);
			int dimension = AppUtils.scaleToPixels(density, 10);
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dimension, dimension);
	        layoutParams.gravity = Gravity.CENTER_VERTICAL;
	        layoutParams.rightMargin = AppUtils.scaleToPixels(density, 2);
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
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestNoTitleWindow();
        setContentView(LayoutIds.photos_full_screen);
        
        photoGallery = (SingleSwipeGallery) findViewById(IdIds.photos_gallery);
        
        // Personal mode reads only "POS" from the intent and takes its photos from
        // ApplicationModel, so it needs no "USER" or "DATA" extras.
        personalPhotos = getIntent().getBooleanExtra("PERSONAL_PHOTOS", false);
        if (personalPhotos)
        {
        	photoPosition = getIntent().getIntExtra("POS", 0);
        	loadPersonalPhotos();
        }
        else
        {
        	refreshOnResume();
        	if (user != null && data != null)
        	{
        		loadPhotos();
        	}
        	else
        	{
        		showToast(getString(StringIds.error), Toast.LENGTH_SHORT);
        	}
        }
    }
    
    @Override
	public void onDestroy()
	{
		super.onDestroy();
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
}
