/*
 * Shows gifts two per list row, left and right, each with an icon, an upper-cased name and its
 * points. Icons come first from a per-adapter bitmap map and then from the shared ImageLoader
 * cache. A missing icon shows a placeholder while its load starts, and the cache callback
 * refreshes the list so the row is bound again with the real bitmap. A click on either half goes
 * to the ProgressListener with that side's view id and the gift's list index. setBasePath must be
 * called before rows are bound, because every icon path starts with it.
 */
package com.sellalin.playboytvchat.gifts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellalin.playboytvchat.q.ProgressListener;
import com.sellalin.playboytvchat.ui.CircleImageView;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;
import app.cache.ImageLoader;
import app.cache.ImageLoadListener;

import java.util.HashMap;
import java.util.List;

public class GiftsAdapter extends BaseAdapter implements ImageLoadListener {

	private Activity activity = null;
	private List<GiftModel> gifts = null;

	private ProgressListener listener = null;
	private String basePath;
    /**
     * Bitmaps already taken from the ImageLoader, keyed by full icon path, so binding the same row
     * again skips the loader lookup.
     */
    private HashMap<String, Bitmap> imageCache = null;
    private Bitmap placeholderBitmap;

	public GiftsAdapter(Activity activity, List<GiftModel> gifts, ProgressListener listener) {

		this.activity = activity;
		this.gifts = gifts;
		this.listener = listener;

		imageCache = new HashMap<String, Bitmap>();

		placeholderBitmap = BitmapFactory.decodeResource(this.activity.getResources(),
				DrawableIds.gift_button_icon);
	}

	/**
	 * Finds the icon in three steps: the local map, then the loader's cache (copied into the map),
	 * and otherwise a load request, returning the placeholder until the file arrives.
	 */
	private Bitmap getCachedBitmap(String name) {
		if (imageCache.containsKey(name)) {
			return imageCache.get(name);
		}
		if (ImageLoader.getInstance().isCached(name)) {
			imageCache.put(name, ImageLoader.getInstance().getBitmap(name));
			return imageCache.get(name);
		} else {
			ImageLoader.getInstance().load(name, this, true);
			return placeholderBitmap;
		}
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public int getCount() {
		// Two gifts per row, rounding up: 5 gifts give (5+1)>>1 = 3 rows, 4 give 2, and an empty
		// list gives 0.
		return (gifts.size() + 1) >> 1;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {

		View rowView = arg1;
		View giftView = null;

		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(LayoutIds.gifts_row, null);
		}

		// bind the left
		int giftIndex = arg0 << 1;
		giftView = rowView.findViewById(IdIds.gift_left);
		// Row n shows gift 2n on the left, so row 2 of a 5-gift list shows index 4.
		GiftModel gift = gifts.get(giftIndex);
		bindGiftView(giftView, gift, giftIndex, true);

		// bind the right
		giftView = rowView.findViewById(IdIds.gift_right);

		// The right half is bound only when another gift follows: for 5 gifts, row 2 would need
		// index 5, which does not exist.
		if (gifts.size() > (giftIndex + 1)) {
			// Set explicitly because a recycled row may still have its right half hidden from an
			// earlier, odd-length final row.
			giftView.setVisibility(View.VISIBLE);
			gift = gifts.get(giftIndex + 1);
			bindGiftView(giftView, gift, giftIndex + 1, false);
		} else {
			giftView.setVisibility(View.INVISIBLE);
		}

		return rowView;
	}

	@Override
	public void onFileCached(String path) {
		// The refresh is posted to the UI thread, where adapter changes must be signalled; the
		// rebind that follows finds the icon in the loader's cache.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});

	}

	@Override
	public void onFileProgress(String path, int percent) {

	}

	@Override
	public void onFileCacheError(String path, Exception x) {

	}

	public List<GiftModel> getGifts() {
		return gifts;
	}

	public void setGifts(List<GiftModel> d) {
		gifts = d;
	}

	public void setBasePath(String path) {
		basePath = path;
	}

	private void bindGiftView(View view, GiftModel gift, int index,
			final boolean isLeft) {
		final int pos = index;

		// The icon path is basePath, then the gift's path, then ".png"; for example, base "/g" and
		// path "rose" give "/g/rose.png".
		String path = basePath + "/" + gift.getPath()
				+ ".png";
		CircleImageView iv = (CircleImageView) view.findViewById(IdIds.gift_icon);
		iv.setImageBitmap(getCachedBitmap(path));

		TextView tv1 = (TextView) view.findViewById(IdIds.gift_name_text);
		AppUtils.applyTypeface(activity, tv1, Typeface.BOLD);
		tv1.setText(gift.getDescription() != null ? gift.getDescription().toUpperCase() : "");

		tv1 = (TextView) view.findViewById(IdIds.gift_points_text);
		AppUtils.applyTypeface(activity, tv1, Typeface.NORMAL);
		tv1.setText("" + gift.getPoints() + " " + activity.getString(StringIds.points));

		// The tag holds the gift's index in the full list, not the row position.
		view.setTag(new Integer(pos));

		View.OnClickListener l = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A click reports the side's view id as the first argument and the list index as
				// the second; with no listener it does nothing.
				if (listener != null) {
					if (isLeft) {
						listener.onProgressChanged(IdIds.gift_left, pos);
					} else {
						listener.onProgressChanged(IdIds.gift_right, pos);
					}
				}
			}
		};

		view.setOnClickListener(l);
	}
}
