/*
 * Stores a folder path for a StorageType. Kotlin callers use writer[type] = path and Java callers
 * use setPath(type, path).
 */
package com.sellalin.playboytvchat.utils.files

class StoragePathWriter(private val fileSystemPathStorage: FileSystemPathStorage) {
    @JvmName("setPath")
    operator fun set(type: StorageType, path: String) = when (type) {
        StorageType.DOCUMENTS -> fileSystemPathStorage.setDocumentsPath(path)
        StorageType.IMAGES -> fileSystemPathStorage.setImagesPath(path)
        StorageType.DOWNLOADS -> fileSystemPathStorage.setDownloadsPath(path)
    }
}
