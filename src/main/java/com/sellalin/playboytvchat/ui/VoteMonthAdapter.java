/*
 * Fills the rows of a monthly vote ranking: each user's photo, upper-cased name, "#" rank, a
 * rank-change arrow, and a vote button whose taps reach the ProgressListener with the row
 * position. Photos use only the large image and go through a local bitmap map filled from the
 * shared ImageLoader cache. A miss queues a load and shows the female avatar placeholder, and
 * onImageLoaded then redraws the list on the UI thread. setVoteButtonHidden applies to every row
 * from the next bind on.
 */
package com.sellalin.playboytvchat.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cache.ImageLoadListener;
import app.cache.ImageLoader;

import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.q.ProgressListener;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;

import java.util.HashMap;
import java.util.List;

public class VoteMonthAdapter extends BaseAdapter implements ImageLoadListener {

	private List<UserModel> users;
	private Activity activity;
	/**
	 * Bitmaps keyed by full photo URL, as built in getView.
	 */
	private HashMap<String, Bitmap> bitmapCache;
	/**
	 * Decoded once and shared by every row that has no photo or is still loading one.
	 */
	private Bitmap placeholderBitmap;
	private String baseUrl;
	
	private ProgressListener listener;
	private boolean hideVoteButton;
	
	public VoteMonthAdapter(Activity activity, List<UserModel> users, String baseUrl, ProgressListener listener)
	{
		this.activity = activity;
		this.users = users;
		this.baseUrl = baseUrl;
		this.listener = listener;
		
		placeholderBitmap = BitmapFactory.decodeResource(this.activity.getResources(), DrawableIds.avatar_female_thumbnail);
		bitmapCache = new HashMap<String, Bitmap>();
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

		LinearLayout mainLayout;
		if (convertView == null)
		{
			mainLayout = (LinearLayout)activity.getLayoutInflater().inflate(LayoutIds.vote_month_row, null);
		}
		else
		{
			mainLayout = (LinearLayout)convertView;
		}
		
		ImageView imgProfile = (ImageView)mainLayout.findViewById(IdIds.vote_month_img);
		TextView txtProfileName = (TextView)mainLayout.findViewById(IdIds.vote_month_profilename); 
		TextView txtRanking = (TextView)mainLayout.findViewById(IdIds.vote_month_ranking_text); 
		LinearLayout rankingChangeLayout = (LinearLayout)mainLayout.findViewById(IdIds.vote_month_ranking_layout);
		ImageView imgRankingChange = (ImageView)mainLayout.findViewById(IdIds.vote_month_ranking_img);
		TextView txtRankingChange = (TextView)mainLayout.findViewById(IdIds.vote_month_ranking_change_text);
		Button btnVote = (Button)mainLayout.findViewById(IdIds.vote_month_btn_vote);
		
		// Visibility is set in both directions, because a recycled row keeps the previous setting.
		if (this.hideVoteButton)
		{
			btnVote.setVisibility(View.GONE);
		}
		else
		{
			btnVote.setVisibility(View.VISIBLE);
		}
		
		AppUtils.applyTypeface(activity, txtProfileName, 2);
		AppUtils.applyTypeface(activity, txtRanking, 1);
		AppUtils.applyTypeface(activity, txtRankingChange, 0);
		AppUtils.applyTypeface(activity, btnVote, 1);
		
		// Rows past the list size are returned with whatever content they showed before.
		if (users.size() > position)
		{
			UserModel user = users.get(position);

			// A photo is requested only when baseUrl is set and the user has a large photo; every
			// other case shows the placeholder.
			if (baseUrl != null)
			{
				if ( user.getPhotos().hasLargePhoto() )
				{
					imgProfile.setImageBitmap( this.loadPhoto(baseUrl + "/" + user.getPhotos().getLarge()) );
				}
				else
				{
					imgProfile.setImageBitmap(placeholderBitmap);
				}
			}
			else
			{
				imgProfile.setImageBitmap(placeholderBitmap);
			}

			txtProfileName.setText(user.getProfileName().toUpperCase());
			txtRanking.setText("#" + user.getVotingRanking());

			if (user.hasVotingChange())
			{
				rankingChangeLayout.setVisibility(View.VISIBLE);

				// Positive changes show the up arrow with a "+" sign, so 3 becomes "+3". Other
				// values show the down arrow as is, so -2 becomes "-2", and a change of 0 also
				// shows the down arrow with "0".
				if (user.getVotingChange() > 0)
				{
					imgRankingChange.setImageResource(DrawableIds.chart_position_up);
					txtRankingChange.setText("+" + user.getVotingChange());					
				}
				else
				{
					imgRankingChange.setImageResource(DrawableIds.chart_position_down);
					txtRankingChange.setText(user.getVotingChange() + "");					
				}
			}
			else
			{
				rankingChangeLayout.setVisibility(View.GONE);
			}
			
			// Replaced on every bind, so a recycled button always reports its current row
			// position.
			btnVote.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v)
				{
					if (listener != null)
					{
						listener.onProgressChanged(IdIds.vote_month_btn_vote, position);
					}
				}
			});
		}
		
		return mainLayout;
	}

	@Override
	public void onImageLoaded(String key) 
	{
		// Posts the refresh to the UI thread so the loader's callback can arrive on any thread;
		// any loaded key redraws every row.
		activity.runOnUiThread(
				(new Runnable() {
					public void run() {
						notifyDataSetChanged();
					}
				})
			);		
	}

	@Override
	public void onImageProgress(String key, int percentage) {
	}

	@Override
	public void onImageError(String key, Exception e) {
		
	}
	
	public void setVoteButtonHidden(boolean condition)
	{
		this.hideVoteButton = condition;
	}
	
	public List<UserModel> getUsers()
	{
		return this.users;
	}
	
	/**
	 * Looks in the local map first, then in the ImageLoader cache, copying a hit into the map.
	 * Otherwise it queues a load and returns the placeholder. A stored null counts as present and
	 * is returned as null.
	 */
	private Bitmap loadPhoto(String url)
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
				ImageLoader.getInstance().load(url, this, false);
			}
		}
		
		return placeholderBitmap;
	}

	public void reset() {		
	}
	
}
