/*
 * Binds user search rows showing the profile name in upper case, an online icon, a premium or
 * chat-host badge and an avatar. When a photo base URL is set and the user has a large photo,
 * loadAvatar returns the ImageLoader's cached bitmap or starts a download and returns a
 * placeholder. onImageLoaded then redraws the list so the rebind finds the cached image. Without a
 * photo, a male or female thumbnail is chosen, always male when forceMaleAvatar is set. release
 * recycles both thumbnails and makes loadAvatar return null.
 */
package com.sellalin.playboytvchat.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.cache.ImageLoadListener;
import app.cache.ImageLoader;

import com.sellalin.playboytvchat.model.NetworkState;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;

import java.util.List;

public class UserListAdapter extends BaseAdapter implements ImageLoadListener
{
    /**
     * Set by release; afterwards loadAvatar returns null without using the loader.
     */
    private boolean released = false;
    private Activity activity;
    private List<UserModel> users;
    private String photoBaseUrl;
    private boolean forceMaleAvatar;
    private Bitmap maleThumbnail;
    private Bitmap femaleThumbnail;
    
    public UserListAdapter(Activity context, List<UserModel> users, String photoBaseUrl)
    {
        this.activity = context;
        this.users = users;
        this.photoBaseUrl = photoBaseUrl;
        // Taken from the network state once at construction and not updated afterwards.
        forceMaleAvatar = NetworkState.Accessor.forContext(context).isHighSpeed();
        
        femaleThumbnail = BitmapFactory.decodeResource(activity.getResources(), DrawableIds.avatar_female_thumbnail);
        maleThumbnail = BitmapFactory.decodeResource(activity.getResources(), DrawableIds.avatar_male_thumbnail);
    }
    
    public List<UserModel> getUsers()
    {
        return this.users;
    }
    
    public void release()
    {
        released = true;
        
        if (femaleThumbnail != null)
        {
            femaleThumbnail.recycle();
        }
        
        if (maleThumbnail != null)
        {
            maleThumbnail.recycle();
        }
    }
    
    @Override
    public int getCount()
    {
        if (users != null)
        {
            return users.size();
        }
        else
        {
            return 0;
        }
    }

    @Override
    public Object getItem(int position)
    {
        // Items aren't exposed: every position gives null here and 0 from getItemId.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = null;
        
        if (convertView != null)
        {
            row = convertView;
        }
        else
        {
            // Inflated without a parent, so the inflater ignores the layout params on the row's
            // root.
            row = activity.getLayoutInflater().inflate(LayoutIds.search_profile_row, null);
        }
        
        TextView username = (TextView)row.findViewById(IdIds.username);
        ImageView online = (ImageView)row.findViewById(IdIds.online);
        ImageView premium = (ImageView)row.findViewById(IdIds.premium);
        CircleImageView rowImage = (CircleImageView)row.findViewById(IdIds.fragment_livechat_row_image);
        
        AppUtils.applyTypeface(activity, username, 2);
        
        // A position past the list leaves the row with whatever it showed before.
        if (users.size() > position)
        {
            final UserModel user = users.get(position);
            
            String profileName = user.getProfileName();
            username.setText(profileName != null ? profileName.toUpperCase() : "");
            
            if (user.isOnline())
            {
                online.setImageResource(DrawableIds.status_icon_online);
            }
            else
            {
                // Clearing images in the else branches keeps a recycled row from showing another
                // user's icons.
                online.setImageBitmap(null);
            }
            
            if (user.isPremium())
            {
                // Premium takes precedence over operator when both are set.
                premium.setImageResource(DrawableIds.status_icon_premium);
            }
            else if (user.isOperator())
            {
                premium.setImageResource(DrawableIds.status_icon_chat_host);
            }
            else
            {
                premium.setImageBitmap(null);
            }
            
            // Get avatar or use default
            if (photoBaseUrl != null && user.getPhotos().hasLargePhoto())
            {
                rowImage.setImageBitmap(loadAvatar(photoBaseUrl + "/" + user.getPhotos().getLarge(), user.getGender()));
            }
            else if (forceMaleAvatar)
            {
                rowImage.setImageBitmap(maleThumbnail);
            }
            else
            {
                // A null or non-"m" gender gets the female thumbnail here, whereas loadAvatar
                // falls back to male unless the gender is "f". A user with null gender therefore
                // shows male while a photo loads and female without a photo.
                if (user.getGender() != null && user.getGender().equalsIgnoreCase("m"))
                {
                    rowImage.setImageBitmap(maleThumbnail);
                }
                else
                {
                    rowImage.setImageBitmap(femaleThumbnail);
                }
            }
        }
        
        return row;
    }

    @Override
    public void onProgress(String url, int downloadedBytes)
    {
    }

    @Override
    public void onError(String url, Exception ex)
    {
    }

    @Override
    public void onImageLoaded(String url)
    {
        try
        {
            // runOnUiThread makes notifyDataSetChanged run on the UI thread whichever thread the
            // loader calls from.
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    UserListAdapter.this.notifyDataSetChanged();
                }
            });
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    public void setUsers(List<UserModel> users)
    {
        this.users = users;
        // Avatar URLs are built from each user during getView, so only the list needs swapping
        // before the redraw.
        notifyDataSetChanged();
    }
    
    private Bitmap loadAvatar(String avatarUrl, String gender)
    {
        // An empty URL or a released adapter yields null, which clears the row image.
        if (avatarUrl.length() == 0 || released)
        {
            return null;
        }
        
        if (ImageLoader.getInstance().isCached(avatarUrl))
        {
            return ImageLoader.getInstance().getBitmap(avatarUrl);
        }
        
        ImageLoader.getInstance().load(avatarUrl, this, false);
        
        // While the download runs, the placeholder follows forceMaleAvatar first, then gender.
        if (forceMaleAvatar)
        {
            return maleThumbnail;
        }
        else
        {
            if (gender != null && gender.equalsIgnoreCase("f"))
            {
                return femaleThumbnail;
            }
            else
            {
                return maleThumbnail;
            }
        }
    }
}
