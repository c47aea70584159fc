/*
 * Maps a message type and three user flags to one wallet product and returns that product's points
 * as a string. Type matching ignores case, and an unknown type, a product the wallet lacks or a
 * product with no points all give null. Within each type the flags are checked in a fixed
 * priority, so the same three-way choice repeats for every type, each with its own set of product
 * ids.
 */
package com.sellalin.playboytvchat.utils;

import com.sellalin.playboytvchat.model.WalletModel;
import com.sellalin.playboytvchat.model.WalletProductModel;

public class PointsCostResolver {

    /**
     * messageType must not be null, since equalsIgnoreCase is called on it; model is used only
     * when the type matches one of the four.
     */
    public static final String getPointsCost(
            WalletModel model, 
            String messageType, 
            boolean isGoldStatus, 
            boolean premiumBumpIsSelected,
            boolean isCruiserUserAndHasMinutesRemaining) {
        
    	WalletProductModel productModel = null;
        String cost = null;

        if(messageType.equalsIgnoreCase("text")) {
            if(isGoldStatus){
            	// Remaining cruiser minutes outrank a premium bump, which outranks the plain
            	// product; for example, a gold user sending PHOTO with a bump selected and no
            	// minutes gets product 642.
            	if(isCruiserUserAndHasMinutesRemaining){
            		productModel = model.findProductByProductId(605);
            	}else if(premiumBumpIsSelected){
            		productModel = model.findProductByProductId(603);
            	}else{
            		productModel = model.findProductByProductId(599);
            	}
            }else{
            	// Non-gold users follow the same priority order, and each branch picks its own id.
            	if(isCruiserUserAndHasMinutesRemaining){
            		productModel = model.findProductByProductId(600);
            	}else if(premiumBumpIsSelected){
            		productModel = model.findProductByProductId(598);
            	}else{
            		productModel = model.findProductByProductId(604);
            	}
            }
        }else if(messageType.equalsIgnoreCase("photo")) {
            if(isGoldStatus){
            	if(isCruiserUserAndHasMinutesRemaining){
            		productModel = model.findProductByProductId(643);
            	}else if(premiumBumpIsSelected){
            		productModel = model.findProductByProductId(642);
            	}else{
            		productModel = model.findProductByProductId(641);
            	}
            }else{
            	if(isCruiserUserAndHasMinutesRemaining){
            		productModel = model.findProductByProductId(640);
            	}else if(premiumBumpIsSelected){
            		productModel = model.findProductByProductId(639);
            	}else{
            		productModel = model.findProductByProductId(638);
            	}
            }
        //--- the user's message is video
        }else if(messageType.equalsIgnoreCase("video")) {
            if(isGoldStatus){
            	if(isCruiserUserAndHasMinutesRemaining){
            		productModel = model.findProductByProductId(649);
            	}else if(premiumBumpIsSelected){
            		productModel = model.findProductByProductId(648);
            	}else{
            		productModel = model.findProductByProductId(647);
            	}
            }else{
            	if(isCruiserUserAndHasMinutesRemaining){
            		productModel = model.findProductByProductId(646);
            	}else if(premiumBumpIsSelected){
            		productModel = model.findProductByProductId(645);
            	}else{
            		productModel = model.findProductByProductId(644);
            	}
            }
        //--- audio
        }else if(messageType.equalsIgnoreCase("audio")) {
            if(isGoldStatus){
            	if(isCruiserUserAndHasMinutesRemaining){
            		productModel = model.findProductByProductId(637);
            	}else if(premiumBumpIsSelected){
            		productModel = model.findProductByProductId(636);
            	}else{
            		productModel = model.findProductByProductId(635);
            	}
            }else{
            	if(isCruiserUserAndHasMinutesRemaining){
            		productModel = model.findProductByProductId(634);
            	}else if(premiumBumpIsSelected){
            		productModel = model.findProductByProductId(633);
            	}else{
            		productModel = model.findProductByProductId(632);
            	}
            }
        }
        
        // The points value is returned in its toString form rather than as a number; both null
        // checks stop a missing product from throwing.
        if(productModel != null && productModel.getPoints() != null){
            cost = productModel.getPoints().toString();
        }

        return cost;
    }
}
