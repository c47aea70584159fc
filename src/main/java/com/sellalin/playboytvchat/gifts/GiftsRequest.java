/*
 * Parser for the gifts config response: it passes the shared GiftsModel to DataParser and nests a
 * GiftsCollector that fills it.
 */
package com.sellalin.playboytvchat.gifts;

import com.sellalin.playboytvchat.controller.DataParser;

public class GiftsRequest extends DataParser
{
    private GiftsModel gifts = null;

    public GiftsRequest(GiftsModel gifts)
    {
        super(gifts);
        this.gifts = gifts;
        addChild(new GiftsCollector(gifts));
    }
}
