package app.nas.listener;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads a picture for the call flow (e.g. the host's thumbnail) into an image view; the host app
 * supplies it with its own image library.
 */
public interface NasCallFlowState {

    void load(Context context, String url, ImageView imageView);

}
