package com.sellalin.playboytvchat.camera.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes one picture with the camera that CameraView hands it, writes the JPEG to the config's
 * output file on a worker thread, and reports the file's path to the config's frame listener.
 */
public class PhotoTaker implements Camera.PictureCallback {

    private final CameraConfig config;

    public PhotoTaker(CameraConfig config) {
        this.config = config;
    }

    void takePicture(Camera camera) {
        camera.takePicture(null, null, this);
    }

    @Override
    public void onPictureTaken(final byte[] data, Camera camera) {
        new Thread() {
            public void run() {
                savePicture(data);
            }
        }.start();
    }

    private void savePicture(byte[] data) {
        File file = config.getOutputFile();
        try {
            if (file == null) {
                // No output file was configured: the shot goes to the app's cache.
                file = File.createTempFile("camera_shot", ".jpg", config.getContext().getCacheDir());
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }

            FileOutputStream out = new FileOutputStream(file);
            try {
                Bitmap cropped = config.isCropEnabled() ? cropSquare(data) : null;
                if (cropped != null) {
                    cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    cropped.recycle();
                } else {
                    out.write(data);
                }
                out.flush();
            } finally {
                out.close();
            }

            if (config.isSaveToGallery()) {
                MediaStore.Images.Media.insertImage(config.getContext().getContentResolver(),
                        file.getAbsolutePath(), file.getName(), null);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        FrameMessageListener listener = config.getFrameListener();
        if (listener != null) {
            listener.onPhotoSaved(file.getAbsolutePath());
        }
    }

    /**
     * The centre square of the shot, sized by its shorter side, or null if it cannot be decoded.
     */
    private static Bitmap cropSquare(byte[] data) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
                (bitmap.getHeight() - size) / 2, size, size);
        if (square != bitmap) {
            bitmap.recycle();
        }
        return square;
    }
}
