package com.sellalin.playboytvchat.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sellalin.playboytvchat.model.PhotosModel;
import com.sellalin.playboytvchat.q.ProgressListener;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid cells for items that can be marked for deletion. Each cell shows the item and a delete mark
 * that shows its isMarkedToDelete state. A tap on the mark reports IdIds.delete_icon and a tap on
 * the item IdIds.photo, each with the position, to the listener, which toggles the mark and
 * refreshes the grid.
 */
public class PhotosDeleteAdapter extends BaseAdapter {

	public enum Type {
		VIDEO
	}

	private Activity activity;
	private List<PhotosModel> photos;
	private Type type;
	private ProgressListener listener;
	private Bitmap placeholderBitmap;

	/**
	 * Video cells show the video placeholder, so no photo base url is needed for them (null).
	 */
	public PhotosDeleteAdapter(Activity activity, List<PhotosModel> photos, String baseUrl, Type type, ProgressListener listener) {
		this.activity = activity;
		this.photos = photos;
		this.type = type;
		this.listener = listener;
		placeholderBitmap = BitmapFactory.decodeResource(activity.getResources(), DrawableIds.default_avatar_video_thumb);
	}

	public List<PhotosModel> getPhotos() {
		return photos;
	}

	/**
	 * The marked items, in list order.
	 */
	public List<PhotosModel> getMarkedPhotos() {
		List<PhotosModel> marked = new ArrayList<PhotosModel>();
		for (PhotosModel photo : photos) {
			if (photo.isMarkedToDelete()) {
				marked.add(photo);
			}
		}
		return marked;
	}

	public boolean hasMarkedPhotos() {
		for (PhotosModel photo : photos) {
			if (photo.isMarkedToDelete()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The adapter must not be drawn afterwards.
	 */
	public void recycleBitmaps() {
		if (placeholderBitmap != null && !placeholderBitmap.isRecycled()) {
			placeholderBitmap.recycle();
		}
		placeholderBitmap = null;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return photos.get(position).getPhotoId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		if (cell == null) {
			cell = activity.getLayoutInflater().inflate(R.layout.photos_delete_cell, parent, false);
		}

		ImageView photoView = (ImageView) cell.findViewById(IdIds.photo);
		ImageView deleteIcon = (ImageView) cell.findViewById(IdIds.delete_icon);
		PhotosModel photo = photos.get(position);

		if (type == Type.VIDEO) {
			photoView.setImageBitmap(placeholderBitmap);
		}
		deleteIcon.setImageResource(photo.isMarkedToDelete() ? DrawableIds.delete_btn_on : DrawableIds.delete_btn_off);

		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onProgressChanged(IdIds.photo, position);
				}
			}
		});
		deleteIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onProgressChanged(IdIds.delete_icon, position);
				}
			}
		});
		return cell;
	}
}
