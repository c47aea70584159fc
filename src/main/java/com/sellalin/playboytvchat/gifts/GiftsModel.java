/*
 * DataModel that keeps gifts in insertion order and finds them by id. The integer constants name
 * gift kinds but are not referenced anywhere in this class.
 */
package com.sellalin.playboytvchat.gifts;

import com.sellalin.playboytvchat.model.DataModel;

import java.util.ArrayList;
import java.util.List;

public class GiftsModel extends DataModel {
    public static final String TAG = "GiftsModel";
    public static final int HOT = 1;
    public static final int TEDDY = 2;
    public static final int CHAMPAGNE = 3;
    public static final int KISS = 4;
    public static final int ROSES = 5;
    public static final int HUG = 6;
    public static final int UNDERWEAR = 7;
    public static final int COFFEE = 8;
    private static final long serialVersionUID = -6097822577859302081L;

    private List<GiftModel> gifts = new ArrayList<GiftModel>();

    public GiftsModel(){
        super(TAG);
    }

    public void addGift(GiftModel gift) {
        gifts.add(gift);
    }

    public GiftModel getGift(long id) {
        for(GiftModel gift : gifts){
            // A linear scan that returns the first gift whose inherited id matches, or null; later
            // duplicates are never returned.
            if(gift.getId() == id)return  gift;
        }

        return null;
    }

    public List<GiftModel> getGifts() {
        // Returns the live list, so changes callers make to it affect this model.
        return gifts;
    }

    public boolean hasGifts() {
        if(gifts != null && gifts.size() > 0){
            return true;
        }

        return false;
    }

    @Override
    public void reset() {
        // Swaps in a new list rather than clearing the old one, so a list obtained earlier from
        // getGifts keeps its old contents.
        gifts = new ArrayList<GiftModel>();
    }
}
