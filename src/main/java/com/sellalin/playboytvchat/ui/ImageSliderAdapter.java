package com.sellalin.playboytvchat.ui;

import android.app.Activity;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * Shows each drawable resource id in the list as one full-page ImageView.
 */
public class ImageSliderAdapter extends PagerAdapter {
    private Activity activity;


    private List<Integer> imageIds;

    public ImageSliderAdapter(Activity activity, List<Integer> imageIds, ViewPager.OnPageChangeListener onPageChangeListener) {
        this.activity = activity;
        this.imageIds = imageIds;
    }

    /**
     * A null list counts as empty, giving zero pages.
     */
    @Override
    public int getCount() {
        if(imageIds != null)
            return imageIds.size();
        else
            return 0;
    }

    /**
     * Remove the view at position from the view.
     *
     * @param container ViewGroup
     * @param position  index of page.
     * @param object    entity of page at index.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key is its ImageView, so the view and the key match only when they are the
        // same object.
        return view == ((View) object);
    }

    /**
     * Take view at index and add it to the ViewPager.
     *
     * @param container ViewGroup
     * @param position  index to instantiate.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String i = "instatiateItem: " + position;
        ImageView iv = new ImageView(this.activity);

        if(position < this.imageIds.size()) {
            iv.setImageResource(this.imageIds.get(position));
            // MATCH_PARENT in both directions with CENTER_CROP fills the page and trims the edges
            // instead of leaving bars.
            iv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(iv);
        }
        return iv;
    }


    /**
     * No state is saved.
     *
     * @return Null.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }


}
