/*
 * Holds a private video album with its id, counts, limits and a list of PrivateVideoModel entries,
 * in the same shape as the photo album model but with video defaults. getAllVipVideos and
 * getMaxVideos fill in 5 and 1 when nothing was set and store those defaults in the fields, so the
 * first read changes state. reset empties only the video list.
 */
package com.sellalin.playboytvchat.model;

import java.util.ArrayList;
import java.util.List;

public class PrivateVideosModel extends DataModel {

    private static final long serialVersionUID = -1944927630290712628L;

    private Long albumId;
    private Integer allVideos;
    private Integer allVipVideos;
    private Integer maxVideos;

    private List<PrivateVideoModel> videos = new ArrayList<PrivateVideoModel>();

    public PrivateVideosModel() {
        super();
    }

    public void addVideo(PrivateVideoModel video) {
        videos.add(video);

    }

    public Long getAlbumId() {
        return albumId;
    }

    public Integer getAllVideos() {
        return allVideos;
    }

    public Integer getAllVipVideos() {
        if (allVipVideos == null) {
            allVipVideos = 5;
        }
        return allVipVideos;
    }

    public Integer getMaxVideos() {
        // Example: a fresh album with no limit set reports one video allowed, and that 1 then
        // stays in the field.
        if (maxVideos == null) {
            maxVideos = 1;
        }
        return maxVideos;
    }

    public List<PrivateVideoModel> getVideos() {
        return videos;
    }

    public boolean hasVideos() {
        return videos != null && videos.size() > 0;

    }

    @Override
    public void reset() {
        this.videos = new ArrayList<PrivateVideoModel>();
    }

    public void setAlbumId(Long albumId) {
        this.albumId = albumId;
    }

    public void setAllVideos(Integer allVideos) {
        this.allVideos = allVideos;
    }

    public void setAllVipVideos(Integer allVipVideos) {
        this.allVipVideos = allVipVideos;
    }

    public void setMaxVideos(Integer maxVideos) {
        this.maxVideos = maxVideos;
    }
}
