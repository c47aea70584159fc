/*
 * Backs the points-purchase ListView: each row shows one ProductIAPModel's quantity, its store
 * price when it has one, and a coin image chosen by quantity. A row click calls the
 * ProgressListener with the row layout id and the adapter position, and the owning fragment uses
 * that position to index getItems(). setItems swaps the backing list and refreshes the ListView.
 */
package com.sellalin.playboytvchat.points;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalin.playboytvchat.q.ProgressListener;
import com.sellalin.playboytvchat.model.ProductIAPModel;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;

import java.util.List;

public class PointsAdapter extends BaseAdapter {
    private List<ProductIAPModel> items;
    private ProgressListener listener;
    private Activity activity;

    public PointsAdapter(Activity activity, List<ProductIAPModel> items, ProgressListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of failing.
        int count = 0;
        if(items != null) {
            count = items.size();
        }
        return count;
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
        // Rows are recycled: each property set below is set again on every call, so a reused row
        // does not keep another product's state; when no item is found, the view is returned
        // unchanged.
        View view = convertView;
        LayoutInflater inflater = activity.getLayoutInflater();

        if (convertView == null) {
            view = inflater.inflate(LayoutIds.buy_points_row, parent, false);
        }

        ProductIAPModel item = null;
        // A position past the end of the list leaves item null, and the row is not filled.
        if(items != null && position < items.size()) {
            item = items.get(position);
        }

        if (item != null) {
            String qty = String.valueOf(item.getQuantity());
            String price = "";

            if (item.hasPrice()) {
                price = item.getPrice();
            }

            LinearLayout row = (LinearLayout) view.findViewById(IdIds.buy_points_layout);
            row.setVisibility(View.VISIBLE);
            // position is the adapter position, so a header added to the ListView does not shift
            // it.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onProgressChanged(IdIds.buy_points_layout, position);
                    }
                }
            });

            TextView text = (TextView) view.findViewById(IdIds.points_text);
            AppUtils.applyTypeface(activity, text, Typeface.NORMAL);
            text.setText(qty);

            text = (TextView) view.findViewById(IdIds.price_text);
            AppUtils.applyTypeface(activity, text, Typeface.NORMAL);

            TextView forText = (TextView) view.findViewById(IdIds.for_text);
            AppUtils.applyTypeface(activity, forText, Typeface.NORMAL);
            // Only a non-empty price is bolded and shows the "for" label; with no price the price
            // text is set to empty and the label is hidden.
            if (price.length() > 0) {
                price = "<b>" + price + "</b>";
                forText.setVisibility(View.VISIBLE);
            } else {
                forText.setVisibility(View.GONE);
            }
            text.setText(Html.fromHtml(price));

            View saveLayout = view.findViewById(IdIds.save_layout);
            text = (TextView) view.findViewById(IdIds.free_points_text);
            AppUtils.applyTypeface(activity, text, Typeface.NORMAL);
            // The savings area is hidden for every product row this adapter fills.
            saveLayout.setVisibility(View.GONE);
            ImageView img = (ImageView) view.findViewById(IdIds.buy_points_row_coin);
            // The coin image steps up with quantity: a null quantity or one below 1750 keeps
            // bundle 1, 1750 to 3499 gives bundle 2, 3500 to 6999 gives bundle 3, and 7000 and up
            // gives bundle 4. For example, 3500 fails the first test and passes the second, so it
            // gets bundle 3.
            int bg = DrawableIds.points_bundle_1;
            Integer points = item.getQuantity();
            if (points != null) {
                if (points >= 7000) {
                    bg = DrawableIds.points_bundle_4;
                } else if (points >= 3500) {
                    bg = DrawableIds.points_bundle_3;
                } else if (points >= 1750) {
                    bg = DrawableIds.points_bundle_2;
                }
            }
            img.setImageResource(bg);
        }
        return view;
    }

    /**
     * Returns the list the rows are drawn from; the fragment indexes it with the clicked position.
     */
    public List<ProductIAPModel> getItems() {
        return items;
    }

    /**
     * Keeps the given list reference and notifies the ListView, so the rows redraw from it.
     */
    public void setItems(List<ProductIAPModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
