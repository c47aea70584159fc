package com.sellalin.playboytvchat.audio.utils;

import android.os.AsyncTask;

/**
 * Loads the tracks of a {@link TrackProvider} off the main thread, then tells the listener.
 */
public class TrackLoader extends AsyncTask<Void, Void, Void> {

    public interface TrackLoadListener {

        void onTrackListLoaded();
    }

    private final TrackProvider trackProvider;
    private final TrackLoadListener listener;

    public TrackLoader(TrackProvider trackProvider, TrackLoadListener listener) {
        this.trackProvider = trackProvider;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        trackProvider.loadTracks();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        listener.onTrackListLoaded();
    }
}
