/*
 * Returns a named folder under the resolver's path for a storage type, creating any missing
 * parents; a failed mkdirs isn't reported.
 */
package com.sellalin.playboytvchat.utils.files;

import java.io.File;

public class StorageDirs {
    public static File getStorageDir(StoragePathResolver resolver, StorageType type, String dirName) {
        File f = new File(resolver.getPath(type), dirName);
        if(!f.exists()){
            f.mkdirs();
        }
        return f;       
    }
}
