/*
 * Binds a list of UserModel entries to album rows and, when hasFooter is true, one extra trailing
 * row that shows only the more-button layout. A photo URL list is built in step with the user
 * list, so getView can index both by position. Avatars come first from a per-adapter HashMap and
 * then from the ImageLoader singleton's cache. On a miss, a download is requested with this
 * adapter as listener and a placeholder is shown; onImageLoaded then redraws the list so the next
 * getView finds the bitmap cached. recycleBitmaps frees the bitmaps the adapter holds.
 */
package com.sellalin.playboytvchat.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cache.ImageLoadListener;
import app.cache.ImageLoader;

import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.q.ProgressListener;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AlbumAdapter extends ArrayAdapter<UserModel> implements ImageLoadListener
{
    private Activity activity;
    private List<UserModel> users;
    /**
     * Holds one URL per user at the same index as users; it stays null until buildPhotoUrls runs,
     * which the constructor skips for an empty list.
     */
    private List<String> photoUrls;
    private boolean hasFooter;
    private String baseUrl;
    /**
     * Keyed by photo URL; loadBitmap fills it from the ImageLoader cache and recycleBitmaps
     * empties it.
     */
    private HashMap<String, Bitmap> bitmapCache;
    /**
     * Decoded once and returned for every avatar that isn't cached yet.
     */
    private Bitmap placeholder;
    private ProgressListener accessListener;
    
    public AlbumAdapter(Activity context, List<UserModel> users, String baseUrl, ProgressListener accessListener)
    {
        super(context, LayoutIds.manage_album_row, users);
        
        this.activity = context;
        this.users = users;
        this.baseUrl = baseUrl;
        this.accessListener = accessListener;
        
        bitmapCache = new HashMap<String, Bitmap>();
        
        placeholder = BitmapFactory.decodeResource(activity.getResources(), DrawableIds.avatar_male_thumbnail);
        
        if (this.users.size() > 0)
        {
            buildPhotoUrls();
        }
    }
    
    private void buildPhotoUrls()
    {
        photoUrls = new ArrayList<String>();
        
        for (UserModel model : users)
        {
            // An empty string keeps the list aligned with users when a user has no large photo or
            // no base URL is set. Example: baseUrl "b" and two users, the first with large photo
            // "x.jpg" and the second with none, give ["b/x.jpg", ""].
            if (model.getLargePhoto(baseUrl) == null || baseUrl == null)
            {
                photoUrls.add("");
            }
            else
            {
                photoUrls.add(baseUrl + "/" + model.getPhotos().getLarge());
            }
        }
    }
    
    /**
     * Recycles each cached bitmap not already recycled, empties the map, then recycles the
     * placeholder; recycled bitmaps can't be drawn, so rows must not be bound again afterwards.
     */
    public void recycleBitmaps()
    {
        if (bitmapCache != null && bitmapCache.size() > 0)
        {
            for (Iterator<String> i = bitmapCache.keySet().iterator(); i.hasNext(); )
            {
                String url = i.next();
                Bitmap bmp = bitmapCache.get(url);
                
                if (bmp != null && !bmp.isRecycled())
                {
                    bmp.recycle();
                }
            }
            
            bitmapCache.clear();
        }
        
        if (placeholder != null)
        {
            placeholder.recycle();
        }
    }
    
    @Override
    public int getCount()
    {
        // Counts users plus one for the footer, so 3 users with hasFooter give 4 rows and position
        // 3 is the more-button row.
        int size = 0;
        
        if (hasFooter)
        {
            size += 1;
        }
        
        if (users != null)
        {
            size += users.size();
        }
        
        return size;
    }
    
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        View row = convertView;
        
        // Inflates against the parent with attachToRoot false, so the ListView, not the inflater,
        // adds the row.
        if (row == null)
        {
            row = activity.getLayoutInflater().inflate(LayoutIds.manage_album_row, parent, false);
        }
        
        String tag = "getView " + position;
        
        RelativeLayout shoutsLayout = (RelativeLayout)row.findViewById(IdIds.shouts_layout);
        LinearLayout moreButtonLayout = (LinearLayout)row.findViewById(IdIds.more_button_layout);
        TextView albumBanner = (TextView)row.findViewById(IdIds.album_banner);
        
        // Each branch sets the visibility of the layouts it uses because convertView may come from
        // a row of the other kind.
        if (position < users.size())
        {
            moreButtonLayout.setVisibility(View.GONE);
            
            // Album user row
            final UserModel user = users.get(position);
            
            if (user.isSharePending())
            {
                shoutsLayout.setVisibility(View.GONE);
                albumBanner.setVisibility(View.VISIBLE);
                // Counts the rows after this one: with 5 users and a pending share at position 1
                // the text begins with 3.
                albumBanner.setText(users.size() - (position + 1) + " " + activity.getString(StringIds.album_x_guys_access));
            }
            else
            {
                shoutsLayout.setVisibility(View.VISIBLE);
                albumBanner.setVisibility(View.GONE);
                
                CircleImageView avatar = (CircleImageView)row.findViewById(IdIds.avatar);
                // photoUrls.get(position) relies on photoUrls having been rebuilt for the current
                // users list.
                avatar.setImageBitmap(loadBitmap(photoUrls.get(position)));
                
                ImageView onlineStatus = (ImageView)row.findViewById(IdIds.online);
                // getOnline is a nullable number; null or zero shows the offline icon.
                if (user.getOnline() != null && user.getOnline() > 0)
                {
                    onlineStatus.setImageResource(DrawableIds.status_icon_online);
                }
                else
                {
                    onlineStatus.setImageResource(DrawableIds.offline_icon);
                }
                
                ImageView takingCallsIcon = (ImageView)row.findViewById(IdIds.taking_calls_icon);
                if (user.getDcStatus() != null && user.getDcStatus() == UserModel.DC_STATUS_TAKING_CALLS) // Taking calls
                {
                    takingCallsIcon.setImageResource(DrawableIds.taking_calls_icon);
                }
                else if (user.getDcStatus() != null && user.getDcStatus() == UserModel.DC_STATUS_VOICEMAIL) // Voicemail
                {
                    takingCallsIcon.setImageResource(DrawableIds.voicemail_icon);
                }
                else
                {
                    // Clearing the image keeps a recycled row from showing a previous user's icon.
                    takingCallsIcon.setImageBitmap(null);
                }
                
                ImageView premium = (ImageView)row.findViewById(IdIds.premium);
                if (user.isPremium())
                {
                    premium.setVisibility(View.VISIBLE);
                }
                else
                {
                    premium.setVisibility(View.GONE);
                }
                
                TextView userName = (TextView)row.findViewById(IdIds.profile_name);
                userName.setText(user.getProfileName());
                
                LinearLayout manageAccessButton = (LinearLayout)row.findViewById(IdIds.album_access_btn);
                // A new listener is attached on every bind so a recycled row reports its current
                // position; the click passes the button id and position to accessListener through
                // onProgressChanged.
                manageAccessButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (accessListener != null)
                        {
                            accessListener.onProgressChanged(IdIds.album_access_btn, position);
                        }
                    }
                });
            }
        }
        else
        {
            shoutsLayout.setVisibility(View.GONE);
            moreButtonLayout.setVisibility(View.VISIBLE);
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
        int idx = photoUrls.indexOf(url);
        
        try
        {
            // Posting through runOnUiThread makes notifyDataSetChanged run on the UI thread
            // whichever thread the loader calls from; the rebind then finds the bitmap in the
            // loader's cache.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    public List<UserModel> getUsers()
    {
        return this.users;
    }
    
    public void setUsers(List<UserModel> users)
    {
        // Only this field is swapped; getCount and getView read it, and photoUrls is rebuilt
        // before the redraw so positions match the new list.
        this.users = users;
        buildPhotoUrls();
        notifyDataSetChanged();
    }
    
    /**
     * Looks up the URL in bitmapCache, then in the ImageLoader cache, copying a hit into
     * bitmapCache. Otherwise it requests a load with this adapter as the listener and returns the
     * placeholder until onImageLoaded triggers a rebind.
     */
    private Bitmap loadBitmap(String avatarUrl)
    {
        if (bitmapCache.containsKey(avatarUrl))
        {
            return bitmapCache.get(avatarUrl);
        }
        
        if (ImageLoader.getInstance().isCached(avatarUrl))
        {
            bitmapCache.put(avatarUrl, ImageLoader.getInstance().getBitmap(avatarUrl));
            return bitmapCache.get(avatarUrl);
        }
        
        ImageLoader.getInstance().load(avatarUrl, this, true);
        
        return placeholder;
    }
}
