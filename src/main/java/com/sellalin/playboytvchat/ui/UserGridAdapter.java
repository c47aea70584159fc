/*
 * Supplies grid cells for a list of users, each with the upper-cased profile name, an online
 * badge, a premium or host badge, and either a photo or a placeholder avatar. Photo URLs are
 * worked out in advance into photoPaths, which runs parallel to users, so getView can look up a
 * cell's URL by its position. Bitmaps are read through a per-adapter map that is filled from the
 * shared ImageLoader cache. On a miss, a load is started with this adapter as listener, and
 * onImageLoaded redraws the grid so that the next getView finds the bitmap. release and
 * recycleBitmaps recycle the held bitmaps and empty the map.
 */
package com.sellalin.playboytvchat.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cache.ImageLoadListener;
import app.cache.ImageLoader;

import com.sellalin.common.widget.SquareView;
import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserGridAdapter extends BaseAdapter implements ImageLoadListener{

	/**
	 * photoPaths must keep the same length and order as this list, which is why setUsers rebuilds
	 * it.
	 */
	private List<UserModel> users;
	private Activity activity;
	/**
	 * Bitmaps keyed by full photo URL, including the empty string used for users without a photo;
	 * the entries are recycled by recycleBitmaps.
	 */
	private HashMap<String, Bitmap> bitmapCache;
	private String baseUrl;
	private List<String> photoPaths;
	/**
	 * Fallback avatar chosen from the saved "looking for" setting; used when a user's gender is
	 * null or has no entry in placeholders.
	 */
	private int placeholderRes;
	private Map<String, Integer> placeholders;
	
	/**
	 * -1 keeps the layout's own size; getView applies the value only when it is above zero.
	 */
	private float textSize = -1;
	
	/**
	 * Only affects newly inflated cells; a recycled cell keeps the layout it was first inflated
	 * with.
	 */
	private boolean fixedWidth = false;
	
	/**
	 * Replacing the list also rebuilds photoPaths so that positions still line up; it does not
	 * call notifyDataSetChanged itself.
	 */
	public void setUsers(List<UserModel> users)
	{
		this.users = users;
		this.buildPhotoPaths();
	}
	
	public List<UserModel> getUsers()
	{
		return this.users;
	}
	
	public void release()
	{
		recycleBitmaps();
	}
	
	private void buildPhotoPaths()
	{
		// "male" in any letter case gives the male thumbnail, and every other value gives the
		// female one.
		if ( BaseActivity.loadSettingsModel(this.activity).getLookingFor().equalsIgnoreCase("male") )
		{
			placeholderRes = DrawableIds.avatar_male_thumbnail;
		}
		else
		{
			placeholderRes = DrawableIds.avatar_female_thumbnail;
		}
		
		// One entry per user, in list order: the medium photo is preferred, then the large one.
		// For example, a baseUrl of "base" and a medium photo "a.jpg" give "base/a.jpg"; when
		// baseUrl is null every entry is "".
		this.photoPaths = new ArrayList<String>();
		for (UserModel u : this.users)
		{
			if (u.getPhotos().hasMediumPhoto() && baseUrl != null)
			{
				photoPaths.add(baseUrl + "/" + u.getPhotos().getMedium());
			}
			else if (u.getPhotos().hasLargePhoto() && baseUrl != null)
			{
				photoPaths.add(baseUrl + "/" + u.getPhotos().getLarge());
			}
			else
			{
				// The empty string keeps indices aligned with users; loadBitmap treats it like any
				// other key.
				photoPaths.add("");
			}
		}
	}
	
	/**
	 * activity must be set before buildPhotoPaths, because that method reads the saved settings
	 * through it.
	 */
	public UserGridAdapter(Activity activity, List<UserModel> users, String baseUrl)
	{
		this.activity = activity;
		this.users = users;
		this.baseUrl = baseUrl;
		this.bitmapCache = new HashMap<String, Bitmap>();
		this.initPlaceholders();
		this.buildPhotoPaths();
	}

	@Override
	public int getCount() {
		if (users != null)
		{
			return users.size();
		}
		
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		RelativeLayout mainLayout;
		if (convertView == null)
		{
			if (this.fixedWidth)
			{
				mainLayout = (RelativeLayout)activity.getLayoutInflater().inflate(LayoutIds.gallery_cell_square_fixed_width, null);
			}
			else
			{
				mainLayout = (RelativeLayout)activity.getLayoutInflater().inflate(LayoutIds.gallery_cell_square, null);
			}
		}
		else
		{
			mainLayout = (RelativeLayout)convertView;
		}
		
		// A cell holds either a SquareView or a plain ImageView. A photo or placeholder goes into
		// the SquareView background when one exists, otherwise into the ImageView.
		SquareView squareView = (SquareView)mainLayout.findViewById(IdIds.gallery_cell_square);
		ImageView img = (ImageView)mainLayout.findViewById(IdIds.image_cell_square);
		
		// Positions at or beyond the list size hide the square rather than reading past the end of
		// users.
		if (users.size() > position)
		{
			if (squareView != null)
			{
				squareView.setVisibility(View.VISIBLE);
			}
			
			UserModel user = users.get(position);
			
			TextView tvUsername = (TextView)mainLayout.findViewById(IdIds.username);
			
			AppUtils.applyTypeface(activity, tvUsername, 2);
			
			if (user.getProfileName() != null)
			{
				tvUsername.setText(user.getProfileName().toUpperCase());
			}
			else
			{
				tvUsername.setText("");
			}
			
			if (textSize > 0)
			{
				tvUsername.setTextSize(textSize);
			}
			
			ImageView imgOnline = (ImageView)mainLayout.findViewById(IdIds.online);
			// Badges are set or cleared on every bind, because a recycled cell still shows the
			// previous user's icons.
			if ( user.isOnline() )
			{
				imgOnline.setImageResource( DrawableIds.status_icon_online );
			}
			else
			{
				imgOnline.setImageBitmap( null );
			}
			
			ImageView imgTakingCalls = (ImageView)mainLayout.findViewById(IdIds.taking_calls);
			imgTakingCalls.setImageBitmap( null );			
			
			ImageView imgIcon = (ImageView)mainLayout.findViewById(IdIds.premium);
			// A premium user shows the premium badge even when also an operator.
			if ( user.isPremium() )
			{
				imgIcon.setImageResource( DrawableIds.status_icon_premium );
			}
			else if ( user.isOperator() )
			{
				imgIcon.setImageResource( DrawableIds.status_icon_chat_host );
			}
			else
			{
				imgIcon.setImageBitmap( null );
			}
			
			// loadBitmap returns null while the photo is still loading, so the placeholder stays
			// until onImageLoaded triggers a redraw.
			Bitmap profile = loadBitmap(photoPaths.get(position));
			if (profile != null)
			{
				if (squareView != null)
				{
					squareView.setBackgroundDrawable(new BitmapDrawable(profile));
				}
				else
				{
					if (img != null)
					{
						img.setImageBitmap(profile); 
					}
				}
			}
			else
			{
				if (squareView != null)
				{
					squareView.setBackgroundResource(placeholderFor(user.getGender()));
				}
				else
				{
					if (img != null)
					{
						img.setImageResource(placeholderFor(user.getGender())); 
					}
				}
			}
		}
		else
		{
			if (squareView != null)
			{
				squareView.setVisibility(View.GONE);
			}
		}
		
		return mainLayout;
	}

	@Override
	public void onImageLoaded(String key)
	{
		try {
			// Posts the refresh to the UI thread, so the loader's callback can arrive on any
			// thread; any loaded key redraws every visible cell.
			activity.runOnUiThread(
					new Runnable() {
						public void run() {
							notifyDataSetChanged();
						}
					}
					);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onImageProgress(String key,	int percentage) {


	}

	@Override
	public void onImageError(String key, Exception e) {
	}
	
	private void initPlaceholders()
	{
		this.placeholders = new HashMap<String, Integer>();
		placeholders.put("m", DrawableIds.avatar_male_thumbnail);
		placeholders.put("f", DrawableIds.avatar_female_thumbnail);
	}
	
	/**
	 * A null gender gives placeholderRes, and a known key gives its mapped avatar. An unknown
	 * gender is stored with the placeholderRes current at that moment: "x" first seen under a
	 * female setting keeps the female avatar even after placeholderRes changes.
	 */
	private Integer placeholderFor(String gender)
	{
		if (gender == null)
		{
			return placeholderRes;
		}
		
		Integer res = placeholders.get(gender);
		if (res != null)
		{
			return res;
		}
		else
		{
			this.placeholders.put(gender, this.placeholderRes);
			return placeholderRes;
		}
	}
	
	public void setFixedWidth(boolean fixedWidth)
	{
		this.fixedWidth = fixedWidth;
	}

	/**
	 * Looks in the local map first, then in the ImageLoader cache, copying a hit into the map.
	 * Otherwise it requests a load and returns null. A stored null still counts as present, so
	 * that key returns null without a new request.
	 */
	private Bitmap loadBitmap(String url)
	{
		if ( bitmapCache.containsKey(url) )
		{
			return bitmapCache.get(url);
		}
		else
		{
			if (ImageLoader.getInstance().isCached(url))
			{
				bitmapCache.put(url, ImageLoader.getInstance().getBitmap(url));
				return bitmapCache.get(url);
			}
			else
			{
				ImageLoader.getInstance().load(url, this, true);
				return null;
			}
		}
	}
	
	/**
	 * Skips null and already-recycled entries, then clears the map so that later binds fetch
	 * bitmaps through loadBitmap again.
	 */
	public void recycleBitmaps()
	{
		if (bitmapCache != null)
		{
			if (bitmapCache.size() > 0)
			{
				for (String key : bitmapCache.keySet())
				{
					Bitmap bm = bitmapCache.get(key);
					if (bm != null && !bm.isRecycled())
					{
						bm.recycle();
					}
				}
				bitmapCache.clear();
			}
		}
	}
	
}
