/*
 * Holds the HTML text of one content page, as a DocumentObject named by TAG; the text stays null
 * until setContentText is called.
 */
package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

/**
 * The HTML text of a content page.
 */
public class ContentModel extends DocumentObject {
    private static final long serialVersionUID = 1L;

    public static final String TAG = "ContentModel";

    private String contentText = null;

    public ContentModel() {
        super(TAG);
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }
}
