/*
 * Keeps the device's music tracks in memory and hands them out in query order. loadTracks fills
 * the list from the media store on TrackLoader's background thread, while getNextTrack may be
 * called from other threads, so both lock the list itself. nextIndex only moves forward, so each
 * loaded track comes out once and later calls return null.
 */
package com.sellalin.playboytvchat.audio.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The music tracks on the device, handed out one after the other.
 */
public class TrackProvider {

    private final ContentResolver contentResolver;
    /**
     * The list object is the lock shared by loadTracks and getNextTrack. Any code that touches the
     * list or nextIndex must hold it.
     */
    private final List<Track> tracks = new ArrayList<>();
    private int nextIndex = 0;

    public TrackProvider(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    /**
     * Reads the device's music from the media store. It runs off the main thread, in
     * {@link TrackLoader}.
     */
    void loadTracks() {
        // A null projection returns every column, and the selection keeps only rows flagged as
        // music.
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.IS_MUSIC + " = 1", null, null);
        // A null cursor leaves the list unchanged. If nothing was loaded before, getNextTrack then
        // simply returns null.
        if (cursor == null) {
            return;
        }
        try {
            int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int artistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int albumColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
            int durationColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            // Holding the lock over the whole loop makes getNextTrack wait until the load has
            // finished, so it never sees half a list. A second call appends the same rows again
            // after the first set.
            synchronized (tracks) {
                while (cursor.moveToNext()) {
                    tracks.add(new Track(cursor.getLong(idColumn), cursor.getString(artistColumn),
                            cursor.getString(titleColumn), cursor.getString(albumColumn),
                            cursor.getLong(durationColumn)));
                }
            }
        } finally {
            // This runs even when reading a row throws, so the cursor is closed on every path.
            cursor.close();
        }
    }

    /**
     * @return the next track, or null once every track has been handed out
     */
    public Track getNextTrack() {
        synchronized (tracks) {
            if (nextIndex >= tracks.size()) {
                return null;
            }
            // The post-increment hands out each index once. With 3 tracks, successive calls return
            // indexes 0, 1 and 2, then null from the fourth call on.
            return tracks.get(nextIndex++);
        }
    }

    public static class Track {

        private final long id;
        private final String artist;
        private final String title;
        private final String album;
        private final long duration;

        public Track(long id, String artist, String title, String album, long duration) {
            this.id = id;
            this.artist = artist;
            this.title = title;
            this.album = album;
            this.duration = duration;
        }

        public String getArtist() {
            return artist;
        }

        public String getTitle() {
            return title;
        }

        public String getAlbum() {
            return album;
        }

        public long getDuration() {
            return duration;
        }

        public Uri getUri() {
            // Builds a content uri from the stored media store id, which the player can open.
            return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        }
    }
}
