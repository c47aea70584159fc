/*
 * Kinds of storage location a path resolver can be asked for.
 */
package com.sellalin.playboytvchat.utils.files;

public enum StorageType {
    DOCUMENTS, IMAGES, DOWNLOADS
}
