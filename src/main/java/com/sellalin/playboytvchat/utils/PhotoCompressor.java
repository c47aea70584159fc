/*
 * Shrinks a photo file in place, choosing how hard to shrink it from the file's byte size and from
 * whether WifiUtils reports a fast Wi-Fi link. compressPhoto only picks a sample size and hands
 * the work to downsampleFile. downsampleFile decodes the image at that reduced resolution,
 * re-encodes it as JPEG at quality 80 into a sibling .tmp file, and renames that file over the
 * original. Files below the size thresholds are left untouched, and a failure leaves the original
 * file as it was.
 */
package com.sellalin.playboytvchat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class PhotoCompressor {

    public static void compressPhoto(Context context, String path) {

        File imgFile = new File(path);
        // A missing file has length 0, so it falls under every threshold and nothing is done.
        long photoLength = imgFile.length();

        String logReSize = "photo size " + photoLength;

        // Without fast Wi-Fi the thresholds are lower and the sample sizes larger. For example, a
        // 3,000,000-byte file exceeds 2.8 MiB (2,936,012.8 bytes) and is decoded at sample size 4
        // here, but on fast Wi-Fi it is under 4 MiB and is left alone.
        if (!WifiUtils.isWifiFast(context)) {
            double length = photoLength;
            if (length > 5.6 * 1024 * 1024) {
                downsampleFile(imgFile, 6);
            } else if (length > 2.8 * 1024 * 1024) {
                downsampleFile(imgFile, 4);
            } else if (length > 1.2 * 1024 * 1024) {
                downsampleFile(imgFile, 2);
            }
        } else {
            String log = "reduce size from: " + photoLength;
            if (photoLength > 5.6 * 1024 * 1024) {
                downsampleFile(imgFile, 4);
            } else if (photoLength > 4 * 1024 * 1024) {
                downsampleFile(imgFile, 2);
            }
        }

        File file = new File(path);
        String logSizeAfter = "size after: " + file.length();
    }

    /**
     * A sample size of n makes the decoder skip pixels, so 2 yields half the width and height,
     * about a quarter of the pixels.
     */
    private static void downsampleFile(File file, int sampleSize) {
        BitmapFactory.Options options;

        try {
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            FileInputStream inStream = new FileInputStream(file);
            Bitmap bitmap;
            try {
                // decodeStream returns null for data it cannot decode, and in that case the file
                // is not touched.
                bitmap = BitmapFactory.decodeStream(inStream, null, options);
            } finally {
                inStream.close();
            }
            if (bitmap != null) {
                // Writing to a temp file first means a failed or partial encode never overwrites
                // the original.
                File tmpFile = new File(file.getPath() + ".tmp");
                FileOutputStream outStream = new FileOutputStream(tmpFile);
                boolean written = false;
                try {
                    written = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
                    outStream.flush();
                    outStream.close();
                    // The rename runs only if compress reported success, and its result feeds
                    // written, so a failed rename also counts as failure.
                    written = written && tmpFile.renameTo(file);
                } finally {
                    outStream.close();
                    bitmap.recycle();
                    // Deletes the temp file whenever the original was not replaced, so no .tmp
                    // file is left beside it.
                    if (!written) {
                        tmpFile.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
