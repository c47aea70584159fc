/*
 * Turns each gift XML element into a GiftModel. The start tag builds a new model from the id,
 * product_id, path, points and count attributes, text sets the description, and the end tag hands
 * the model to the listener and clears it, so text and end rely on a preceding start.
 */
package com.sellalin.playboytvchat.gifts;

import app.xml.XmlElementHandler;

public class GiftRequest extends XmlElementHandler
{
    private GiftModel gift = null;
    private GiftRequestListener listener = null;

    public static interface GiftRequestListener
    {
        public void onGift(GiftModel gift);
    }

    public GiftRequest(GiftRequestListener listener)
    {
        super("gift");
        this.listener = listener;
    }

    @Override
    public void onStartElement()
    {
        gift = new GiftModel();
        gift.setId(getLongAttribute("id"));
        gift.setProductId(getLongAttribute("product_id"));
        gift.setPath(getStringAttribute("path"));
        gift.setPoints(getIntAttribute("points"));
        gift.setCount(getIntAttribute("count"));
    }

    @Override
    public void onText(String text)
    {
        if(text != null)
        {
            // Text equal to "A Sultry Kiss", ignoring case, is stored as "A Kiss"; any other text
            // is kept unchanged.
            if(text.equalsIgnoreCase("A Sultry Kiss"))
            {
               text = "A Kiss";
            }

            gift.setDescription(text);
        }
    }

    @Override
    public void onEndElement()
    {
        listener.onGift(gift);
        gift = null;
    }
}
