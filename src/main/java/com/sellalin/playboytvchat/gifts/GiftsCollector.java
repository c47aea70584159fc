package com.sellalin.playboytvchat.gifts;

import app.xml.XmlElementHandler;

public class GiftsCollector extends XmlElementHandler implements GiftRequest.GiftRequestListener
{
    private GiftsModel gifts = null;

	public GiftsCollector(GiftsModel gifts)
	{
        super("gifts");
        this.gifts = gifts;
		addChild(new GiftRequest(this));
	}

    @Override
    public void onGift(GiftModel gift)
    {
        gifts.addGift(gift);
    }

    /**
     * Each gifts element clears the model first, so a reload replaces the list instead of
     * appending to it.
     */
    @Override
    public void onStartElement() {
        gifts.reset();
    }
}
