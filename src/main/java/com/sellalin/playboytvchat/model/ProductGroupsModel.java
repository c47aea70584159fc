/*
 * Keeps product groups in the inherited DocumentCollection together with a balance and a reference
 * id, and builds sorted views of them. getActiveList returns whole groups that are both active and
 * valid. getIapActiveList returns the IAP products of groups whose IAP part is present and active.
 * updateIAPProductPrice writes into the ProductIAPModel objects held by the groups themselves,
 * because the IAP list holds the same references rather than copies.
 */
package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProductGroupsModel extends DocumentCollection<ProductGroupModel> {

    public static final String TAG = "ProductGroupsModel";

    private static final long serialVersionUID = -1907907854555328751L;

    private Integer mBalance = null;

    private Integer mReferenceID = null;

    public ProductGroupsModel() {
        super(TAG);
    }

    public ArrayList<ProductGroupModel> getActiveList() {
        ArrayList<ProductGroupModel> activeList = new ArrayList<ProductGroupModel>();
        List<ProductGroupModel> list = getList();
        for (ProductGroupModel productGroupModel : list) {
            // isValid guarantees a non-null, positive bracket, so the sort below never compares a
            // null bracket.
            if (productGroupModel.isActive() && productGroupModel.isValid()) {
                activeList.add(productGroupModel);
            }
        }

        // Sort products by quantity bracket, ascending.
        Collections.sort(activeList);

        return activeList;
    }

    public Integer getBalance() {
        return mBalance;
    }

    public ArrayList<ProductIAPModel> getIapActiveList() {
        ArrayList<ProductIAPModel> productIAPModelList = new ArrayList<ProductIAPModel>();
        List<ProductGroupModel> list = getList();
        for (ProductGroupModel productGroupModel : list) {
            if (productGroupModel.hasProductIAPModel() && productGroupModel.isIapActive()) {
                productIAPModelList.add(productGroupModel.getProductIAPModel());
            }
        }

        // Sort products by quantity, ascending.
        Collections.sort(productIAPModelList);

        return productIAPModelList;
    }

    public Integer getReferenceID() {
        return mReferenceID;
    }

    public void setBalance(Integer balance) {
        mBalance = balance;
    }

    public void setReferenceID(Integer referenceID) {
        mReferenceID = referenceID;
    }

    /*
     * Sets the price of every active IAP product with the given product id.
     */
    public void updateIAPProductPrice(String productId, String price) {

        // Every product in this list passed hasProductIAPModel, so getProductID is non-null and
        // id.equals cannot throw. Inactive products keep their old price, and every duplicate of
        // the id receives the new one.
        List<ProductIAPModel> iapActiveList = this.getIapActiveList();

        for (ProductIAPModel productIAPModel : iapActiveList) {
            String id = productIAPModel.getProductID();

            if (id.equals(productId)) {
                productIAPModel.setPrice(price);
            }
        }

    }
}
