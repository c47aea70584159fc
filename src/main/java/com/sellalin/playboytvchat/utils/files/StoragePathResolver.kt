/*
 * Maps a StorageType to its stored folder path. Kotlin callers use resolver[type] and Java callers
 * use getPath(type); a type with no stored path gives null.
 */
package com.sellalin.playboytvchat.utils.files

class StoragePathResolver(private val fileSystemPathStorage: FileSystemPathStorage) {

    @JvmName("getPath")
    operator fun get(type: StorageType) = when (type) {
        StorageType.DOCUMENTS -> fileSystemPathStorage.documentsPath
        StorageType.IMAGES -> fileSystemPathStorage.imagesPath
        StorageType.DOWNLOADS -> fileSystemPathStorage.downloadsPath
    }
}
