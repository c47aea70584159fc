/*
 * Returns the model's photos path, or null when the model itself is null, so callers can skip
 * their own null check.
 */
package com.sellalin.playboytvchat.utils;

import com.sellalin.playboytvchat.model.DataModel;

public class PhotoPathHelper {

    public static String photosPathOf(DataModel model) {
        if (model != null) {
            return model.getPhotosPath();
        }
        return null;
    }

}
