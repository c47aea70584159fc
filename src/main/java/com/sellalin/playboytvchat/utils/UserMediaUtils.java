package com.sellalin.playboytvchat.utils;

import com.sellalin.playboytvchat.model.PhotosModel;
import com.sellalin.playboytvchat.model.UserModel;

/**
 * Builds the url of a member's main photo in a given size.
 */
public class UserMediaUtils {

    public enum Type {
        LARGE,
        MEDIUM
    }

    /**
     * The photos base joined with "/" and the photo of the size: large falls back to medium, medium
     * to small. Null when the user has no such photo.
     */
    public static String getImageUrl(String baseUrl, UserModel user, Type type) {
        PhotosModel photos = user.getPhotos();
        String photo = null;
        if (type == Type.LARGE && photos.hasLargePhoto()) {
            photo = photos.getLarge();
        } else if (photos.hasMediumPhoto()) {
            photo = photos.getMedium();
        } else if (type == Type.MEDIUM && photos.hasSmallPhoto()) {
            photo = photos.getSmall();
        }
        return photo != null ? baseUrl + "/" + photo : null;
    }
}
