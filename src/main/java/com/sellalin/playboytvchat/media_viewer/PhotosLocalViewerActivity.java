/*
 * Shows a list of photo paths passed in the intent as a full-screen swipe gallery, with a row of
 * page dots under it that follows the selection. onCreate reads the start index ("PHOTO_CHOOSER")
 * and the paths ("DATA"), then setupGallery builds the dots, attaches a ThumbnailGalleryAdapter
 * and jumps to the start photo. currentPosition is shared by the gallery's selection listener and
 * the dot drawing, so each swipe moves the highlighted dot. onDestroy has the adapter recycle its
 * bitmaps.
 */
package com.sellalin.playboytvchat.media_viewer;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sellalin.playboytvchat.ui.SingleSwipeGallery;
import com.sellalin.playboytvchat.ui.ThumbnailGalleryAdapter;
import com.sellalin.playboytvchat.user_managment.media.upload.BasePhotoView;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;

import java.util.ArrayList;
import java.util.List;

public class PhotosLocalViewerActivity extends BasePhotoView {
	private SingleSwipeGallery gallery;
	private LinearLayout dotsLayout;
	private ThumbnailGalleryAdapter adapter;
	
	/**
	 * Index of the photo on screen: 0 by default, replaced by the intent extra and then by each
	 * gallery selection, and read by both dot methods.
	 */
	private int currentPosition = 0;
	
	/**
	 * One dot per photo, rebuilt by createDots; it stays empty for zero or one photo, so the dot
	 * update then changes nothing.
	 */
	private List<ImageView> dots;
	private List<String> photoPaths;

	@Override 
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestNoTitleWindow();
		setContentView(LayoutIds.photos_full_screen);
		gallery = (SingleSwipeGallery) findViewById(IdIds.photos_gallery);
		dotsLayout = (LinearLayout) findViewById(IdIds.dots_layout);
		readDisplayMetrics();

		photoPaths = new ArrayList<String>();		
		gallery.setFadingEdgeLength(0);

		// -1 is the marker for an absent extra, in which case the gallery starts at the first
		// photo.
		int position = getIntent().getIntExtra("PHOTO_CHOOSER", -1);
		if(position != -1) {
			currentPosition = position;
		}
		
		photoPaths = getIntent().getStringArrayListExtra("DATA");
		
		// Must run after photoPaths and currentPosition are set, because it sizes the dots and
		// selects the start photo from them.
		setupGallery();
	}
	
	private void setupGallery() {
		String message = photoPaths.size() + " photos";
		// Dots are built before setSelection so that updateDotSelection has a list to mark.
		createDots(photoPaths.size());
		
		adapter = new ThumbnailGalleryAdapter(this, photoPaths);
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(
							AdapterView<?> parent, View view, int pos, long id) {					
						String message = "onItemSelected " + pos;
						currentPosition = pos;
						updateDotSelection();
					}
	
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				
				});
		gallery.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int pos, long id) {
						String message = "photo position clicked " + pos;
					}			
				});
		// updateDotSelection is also called directly so the dots match the start photo without
		// waiting on the selection listener.
		gallery.setSelection(currentPosition);
		updateDotSelection();
	}
	
	private void readDisplayMetrics() {
		float scaleDensity = getResources().getDisplayMetrics().density;
		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// adapter is set only in setupGallery, so this check covers a destroy that happens before
		// it ran.
		if(adapter != null) {
			adapter.recycleBitmaps();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back closes the viewer at once and consumes the key.
	    if (keyCode == KeyEvent.KEYCODE_BACK ) {
	    	finish();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Clears every dot, then marks currentPosition; the count check skips the mark when the index
	 * is past the end, e.g. 3 dots and position 5 leaves all three unselected.
	 */
	private void updateDotSelection() {
		String message = "setSelectedDot " + currentPosition;
		int count = dots.size();
		for(int i=0; i<count; ++i) {
			dots.get(i).setImageResource(DrawableIds.dot_unselected);
		}
		if(count > currentPosition) {
			dots.get(currentPosition).setImageResource(DrawableIds.dot_selected);
		}
	}
	
	/**
	 * Rebuilds the dot row from scratch; for two or more photos it adds one dot each, sharing one
	 * LayoutParams, and for zero or one it hides the row.
	 */
	private void createDots(int size) {
		dots = new ArrayList<ImageView>();
		dotsLayout.removeAllViews();
		if(size > 1) {
			dotsLayout.setVisibility(View.VISIBLE);
			
			float scaleDensity = getResources().getDisplayMetrics().density;
			// 10 and 4 go to AppUtils.scaleToPixels with the screen density to give the dot size
			// and the gap to its right.
			int pixels = AppUtils.scaleToPixels(scaleDensity, 10);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pixels, pixels);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			layoutParams.rightMargin = AppUtils.scaleToPixels(scaleDensity, 4);
			for(int i=0; i<size; ++i) {
				ImageView iv = new ImageView(this);
				iv.setImageResource(DrawableIds.dot_unselected);
				iv.setLayoutParams(layoutParams);
				dotsLayout.addView(iv);
				dots.add(iv);
			}
			if(currentPosition < dots.size()) {
				dots.get(currentPosition).setImageResource(DrawableIds.dot_selected);
			}
		} else {
			dotsLayout.setVisibility(View.GONE);
		}
	}
}
