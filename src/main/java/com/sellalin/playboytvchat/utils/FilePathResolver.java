package com.sellalin.playboytvchat.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns a picked media Uri into a file path, and writes captured bytes to a file.
 */
public class FilePathResolver {

    /**
     * A file Uri gives its path; a content Uri gives the provider's file (the _data column) or,
     * when the provider has none, a copy of the content in the cache directory. Null when the Uri
     * can't be read.
     */
    public static String resolvePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (column >= 0 && cursor.getString(column) != null) {
                    return cursor.getString(column);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            InputStream input = context.getContentResolver().openInputStream(uri);
            if (input == null) {
                return null;
            }
            File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + "_" + uri.getLastPathSegment());
            FileOutputStream output = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
            } finally {
                output.close();
                input.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getPath(Context context, Uri uri) {
        return resolvePath(context, uri);
    }

    public static String getFilePath(Context context, Uri uri) {
        return resolvePath(context, uri);
    }

    /**
     * Replaces the file's content with the bytes.
     */
    public static void writeBytes(byte[] bytes, File file) {
        try {
            FileOutputStream output = new FileOutputStream(file);
            try {
                output.write(bytes);
            } finally {
                output.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
