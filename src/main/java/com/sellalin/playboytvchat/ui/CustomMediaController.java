package com.sellalin.playboytvchat.ui;

import android.content.Context;
import android.widget.MediaController;

/**
 * The app's playback controls, created in code and anchored by the player screen.
 */
public class CustomMediaController extends MediaController {

    public CustomMediaController(Context context) {
        super(context);
    }
}
