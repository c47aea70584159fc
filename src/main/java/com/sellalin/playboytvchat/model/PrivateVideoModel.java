/*
 * Describes one uploaded private video: its id, path, upload date, album id and a numeric
 * conversion flag. Validity needs only a non-null path.
 */
package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

import java.util.Date;

public class PrivateVideoModel extends DocumentObject {

    private static final long serialVersionUID = -5206159488011604125L;

    private Long videoId;
    private String videoPath;
    private Date uploadDate;
    private Integer converted;
    private Long albumId;

    public PrivateVideoModel() {
        super("PrivateVideoModel");
    }

    public Long getAlbumId() {
        return albumId;
    }

    public Integer getConverted() {
        return converted;
    }

    public Date getUploadDate() {
        return uploadDate;
    }

    public Long getVideoId() {
        return videoId;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public boolean isConverted() {
        // The null check runs first, so the unboxing in converted == 1 never sees null. Values
        // such as 0 or 2 both read as not converted.
        return converted != null && converted == 1;
    }

    public boolean isVideoValid() {
        return videoPath != null;
    }

    public void setAlbumId(Long albumId) {
        this.albumId = albumId;
    }

    public void setConverted(Integer converted) {
        this.converted = converted;

        String temp = "setConverted: " + converted;

    }

    public void setUploadDate(Date uploadDate) {
        this.uploadDate = uploadDate;
    }

    public void setVideoId(Long videoId) {
        this.videoId = videoId;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
