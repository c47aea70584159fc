/*
 * Holds a gallery's photos in a list together with a separately stored total. setTotalPhotos does
 * not derive the total from the list, so getTotalPhotos can differ from the list size. getPhotos
 * returns the live list, which addPhoto and sortGalleryPhotos change in place.
 */
package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserGalleryModel extends DocumentObject
{
    private static final long serialVersionUID = -6668645643811633195L;

    private int mTotalPhotos = 0;
    private List<PhotosModel> mPhotos = null;

    public UserGalleryModel()
    {
        super("UserGalleryModel");
        mPhotos = new ArrayList<>();
    }

    public void addPhoto(PhotosModel hit)
    {
        mPhotos.add(hit);
    }

    public List<PhotosModel> getPhotos()
    {
        return mPhotos;
    }
    
    public int getTotalPhotos()
    {
        return mTotalPhotos;
    }

    public boolean hasPhotos()
    {
        return mPhotos != null && mPhotos.size() > 0;
    }

    public void setTotalPhotos(int size)
    {
        mTotalPhotos = size;
    }

    public void sortGalleryPhotos()
    {
        if(mPhotos != null
            && mPhotos.size() > 1)
        {
            // Uses PhotosModel's natural ordering; lists of zero or one photo are left as they
            // are.
            Collections.sort(mPhotos);
        }
    }
}
