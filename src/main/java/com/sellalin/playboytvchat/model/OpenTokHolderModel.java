/*
 * Holds two separate OpenTok session records, one private and one public, each created empty at
 * construction. reset swaps both for fresh empty OpenTokModel instances rather than clearing them,
 * so any reference a caller obtained before the reset keeps pointing at the old objects.
 */
package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

public class OpenTokHolderModel extends DocumentObject {

    public static final String TAG = "OpenTokHolderModel";

    private static final long serialVersionUID = -7871432323012319600L;

    private OpenTokModel privateModel = new OpenTokModel();
    private OpenTokModel publicModel = new OpenTokModel();

    public OpenTokHolderModel() {
        super(TAG);
    }

    public OpenTokModel getPrivateModel() {
        return privateModel;
    }

    public OpenTokModel getPublicModel() {
        return publicModel;
    }

    @Override
    public void reset() {
        this.privateModel = new OpenTokModel();
        this.publicModel = new OpenTokModel();
    }

    public void setPrivateModel(OpenTokModel privateModel) {
        this.privateModel = privateModel;
    }

    public void setPublicModel(OpenTokModel publicModel) {
        this.publicModel = publicModel;
    }

}
