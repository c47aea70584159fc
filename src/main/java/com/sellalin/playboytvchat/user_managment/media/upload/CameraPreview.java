/*
 * Shows a Camera's preview on a SurfaceView: the preview starts when the surface is created or
 * changed, and when the surface is destroyed it stops and releases whichever camera is held at
 * that moment.
 */
package com.sellalin.playboytvchat.user_managment.media.upload;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback{


    private SurfaceHolder holder;
    private Camera camera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        holder = getHolder();
        holder.addCallback(this);
        // Push-buffer type is required for camera preview before API 11; later versions set it
        // themselves and ignore this call.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Does nothing without a surface; the old camera is only stopped, not released, so freeing it
     * stays with the caller, and start errors are swallowed.
     */
    public void restartPreview(final Camera newCamera) {
        if (holder.getSurface() == null){
            return;
        }

        try {
            camera.stopPreview();
        } catch (Exception e){
            // ignore
        }
        setCamera(newCamera);

        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e){
            // ignore
        }
    }

    public void setCamera(final Camera camera) {
        this.camera = camera;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        try{
            camera.setPreviewDisplay(holder);
            camera.startPreview();


        }catch(Exception e){

        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        getHolder().removeCallback(this);
        camera.stopPreview();
        // After release the camera can't be used again, so a new surface needs a new camera
        // through setCamera or restartPreview.
        camera.release();

    }

}
