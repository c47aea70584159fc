/*
 * Lists membership product groups, one row per group. Each row shows the group's Google product
 * title in upper case, its description and its price, and a group without a Google product gets
 * blank text. The superclass is given no list, so the row count comes only from the overridden
 * getCount over groups. The view fields are rebound on each getView call and keep only the last
 * bound row's views.
 */
package com.sellalin.playboytvchat.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sellalin.playboytvchat.model.MembershipProductGroupModel;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;

import java.util.List;

public class PremiumPlanAdapter extends ArrayAdapter<MembershipProductGroupModel> {
    
    private Activity activity;
    private List<MembershipProductGroupModel> groups;
    
    private TextView titleView;
    private TextView summaryView;
    private TextView priceView;
    private TextView fromView;
    
    public PremiumPlanAdapter(Activity context, List<MembershipProductGroupModel> membershipProducts) {
        super(context, LayoutIds.premium_upgrade_row);
        activity = context;
        groups = membershipProducts;
    }
    
    public List<MembershipProductGroupModel> getGroups() {
        return this.groups;
    }
    
    @Override
    public int getCount() {
        // A null list shows no rows instead of failing.
        if (groups != null) {
            return groups.size();
        } else {
            return 0;
        }
    }
    
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View row = convertView;
        
        // row wasn't already initialized
        if (row == null) {
            // inflate our standard layout
            row = activity.getLayoutInflater().inflate(LayoutIds.premium_upgrade_row, parent, false);
        }
        
        // get references
        titleView = (TextView) row.findViewById(IdIds.premium_membership_package_title);
        summaryView = (TextView) row.findViewById(IdIds.premium_membership_package_summary);
        priceView = (TextView) row.findViewById(IdIds.premium_membership_package_price);
        fromView = (TextView) row.findViewById(IdIds.premium_membership_package_from);
        
        // set typeface
        AppUtils.applyTypeface(activity, titleView, 1);
        AppUtils.applyTypeface(activity, summaryView, 0);
        AppUtils.applyTypeface(activity, priceView, 1);
        AppUtils.applyTypeface(activity, fromView, 0);
        
        // position indexes groups directly; getCount keeps it within range.
        MembershipProductGroupModel membershipGroup = groups.get(position);
        if (membershipGroup.hasGoogleProduct()) {
            // set title
            titleView.setText(membershipGroup.getGoogleProduct().getTitle().toUpperCase());
            
            // set summary
            summaryView.setText(membershipGroup.getGoogleProduct().getDescription());
            
            // set price
            if (membershipGroup.getGoogleProduct().hasPrice()) {
                // Without a price the field is cleared so a recycled row drops the previous
                // group's price.
                priceView.setText(membershipGroup.getGoogleProduct().getPrice().toUpperCase());
            } else {
                priceView.setText("");
            }
            
            fromView.setVisibility(View.GONE);
        } else {
            // All texts are reset here because convertView may still carry another group's values.
            titleView.setText("");
            summaryView.setText("");
            priceView.setText("");
            fromView.setVisibility(View.GONE);
        }
        
        return row;
    }
    
    /**
     * Replaces the list without calling notifyDataSetChanged, so the list redraws only when the
     * caller triggers it.
     */
    public void setGroups(List<MembershipProductGroupModel> groups) {
        this.groups = groups;
    }
    
}
