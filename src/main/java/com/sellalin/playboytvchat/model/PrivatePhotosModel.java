/*
 * Holds a private photo album: its id, photo counts and limits, and an in-memory list of
 * PhotosModel entries added one at a time. getAllVipPhotos and getMaxPhotos fall back to 24 and 3
 * when nothing was set.
 */
package com.sellalin.playboytvchat.model;

import java.util.ArrayList;
import java.util.List;

public class PrivatePhotosModel extends DataModel {

    private static final long serialVersionUID = -8782994496950999616L;

    private Long albumId;
    private Integer allPhotos;
    private Integer allVipPhotos;
    private Integer maxPhotos;
    private List<PhotosModel> photos= new ArrayList<PhotosModel>();

    public PrivatePhotosModel() {
        super();
    }

    public void addPhoto(PhotosModel photo) {
        photos.add(photo);
    }

    public Long getAlbumId() {
        return albumId;
    }

    public Integer getAllPhotos() {
        return allPhotos;
    }

    /**
     * When no value was set, the getter stores 24 in the field and returns it, so the default
     * sticks. A later setAllVipPhotos(null) brings the default back on the next read.
     */
    public Integer getAllVipPhotos() {
        if (allVipPhotos == null) {
            allVipPhotos = 24;
        }
        return allVipPhotos;
    }

    public Integer getMaxPhotos() {
        // Same write-back default as getAllVipPhotos, here with 3.
        if (maxPhotos == null) {
            maxPhotos = 3;
        }
        return maxPhotos;
    }

    public List<PhotosModel> getPhotos() {
        return photos;
    }

    public boolean hasPhotos() {
        return photos != null && photos.size() > 0;

    }

    @Override
    public void reset() {
        // Only the photo list is replaced; the album id and the three counts keep their values
        // across a reset.
        this.photos = new ArrayList<PhotosModel>();
    }

    public void setAlbumId(Long albumId) {
        this.albumId = albumId;
    }

    public void setAllPhotos(Integer allPhotos) {
        this.allPhotos = allPhotos;
    }

    public void setAllVipPhotos(Integer allVipPhotos) {
        this.allVipPhotos = allVipPhotos;
    }

    public void setMaxPhotos(Integer maxPhotos) {
        this.maxPhotos = maxPhotos;
    }
}
