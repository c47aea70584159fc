/*
 * Persists the documents, images and downloads folder paths in the given SharedPreferences under
 * three fixed keys. StoragePathResolver and StoragePathWriter wrap it by StorageType.
 */
package com.sellalin.playboytvchat.utils.files

import android.content.SharedPreferences

class FileSystemPathStorage(private val sharedPreferences: SharedPreferences) {

    /**
     * Each getter reads the preferences on every access and returns null until a path has been
     * stored.
     */
    val documentsPath get() = sharedPreferences.getString(DOCUMENTS_PATH_KEY, null)

    val imagesPath get() = sharedPreferences.getString(IMAGES_PATH_KEY, null)

    val downloadsPath get() = sharedPreferences.getString(DOWNLOADS_PATH_KEY, null)

    /**
     * apply changes the in-memory value at once and writes it to disk in the background.
     */
    fun setDocumentsPath(path: String?) = sharedPreferences.edit().putString(DOCUMENTS_PATH_KEY, path).apply()

    fun setImagesPath(path: String?) = sharedPreferences.edit().putString(IMAGES_PATH_KEY, path).apply()

    fun setDownloadsPath(path: String?) = sharedPreferences.edit().putString(DOWNLOADS_PATH_KEY, path).apply()

    private companion object {
        const val DOCUMENTS_PATH_KEY = "DOCUMENTS_PATH"
        const val DOWNLOADS_PATH_KEY = "DOWNLOADS_PATH"
        const val IMAGES_PATH_KEY = "IMAGES_PATH"
    }
}
