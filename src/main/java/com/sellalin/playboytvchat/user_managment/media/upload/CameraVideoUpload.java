/*
 * An Android screen that records a video clip from the device camera into a timestamped mp4, or
 * takes one picked from the device gallery, then shows its thumbnail and either hands the path
 * back to the caller or uploads it. onCreate sets up the preview surface and checks permissions.
 * When camera, storage and audio are all granted, the recorder is prepared. The surface callbacks
 * open the camera, run the preview and prepare the recorder again. The single bottom button first
 * toggles recording and, once a thumbnail is shown, becomes the upload button. The camera,
 * mediaRecorder, isRecording, videoPath and outputFile fields are shared by all these paths.
 */
package com.sellalin.playboytvchat.user_managment.media.upload;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.camera.utils.CameraConfig;
import com.sellalin.playboytvchat.camera.utils.CameraUtils;
import com.sellalin.playboytvchat.camera.utils.CameraView;
import com.sellalin.playboytvchat.camera.utils.FrameMessageListener;
import com.sellalin.playboytvchat.model.SessionCache;
import com.sellalin.playboytvchat.permission.LifecycleListener;
import com.sellalin.playboytvchat.permission.PermissionUtil;
import com.sellalin.playboytvchat.ui.widget.ConfirmDialog;
import com.sellalin.playboytvchat.utils.AppConfigHolder;
import com.sellalin.playboytvchat.utils.AppPreferences;
import com.sellalin.playboytvchat.utils.FilePathResolver;
import com.sellalin.playboytvchat.utils.SdcardImages;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;
import com.sellalin.xpandedlibrary.StyleIds;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.core.config.model.ConfigModel;

/**
 * Acts as its own surface callback, frame listener and confirm-dialog listener, so the preview,
 * permission dialogs and upload callbacks all report back into the fields below.
 */
public class CameraVideoUpload extends BaseVideoView implements ConfigModel, FrameMessageListener,
		SurfaceHolder.Callback, ConfirmDialog.ButtonListener {
	
	/**
	 * Path of the clip to preview, return or upload. It is set when recording starts, or from the
	 * gallery result.
	 */
	private String videoPath = null;

	private ImageView recordButton;
	private boolean isRecording = false;
	/**
	 * File that prepareRecorder assigned to the recorder it just prepared. Each prepare replaces
	 * it with a fresh timestamped name.
	 */
	private String outputFile = null;
	private SurfaceView videoSurface;
	private SurfaceHolder surfaceHolder = null;
	private Camera camera = null;
	/**
	 * Never reassigned here, so every camera branch guarded by it runs whenever a camera object
	 * exists.
	 */
	private boolean useCamera = true;
	/**
	 * True only after startPreview succeeded. surfaceChanged reads it to know whether stopPreview
	 * must come first.
	 */
	private boolean isPreviewRunning = false;

	private ImageView switchAngleButton, sendButton, galleryPreview, cameraMediaBtnDeviceAlbum, galleryPreviewPlay;

	private Chronometer timer;
	private Dialog uploadDialog;
	private ProgressBar uploadProgressBar;
	private Uri selectedImagePath;
	private CamcorderProfile camcorderProfile;
	/**
	 * Index passed to Camera.open and CamcorderProfile. Index 1 gets the 270 degree orientation
	 * hint, and any other index gets 90.
	 */
	private int cameraId;
	private boolean frontCameraSupported;
	/**
	 * Taken from the RETURN_PATH extra. When true, the send button returns the path as a result
	 * instead of uploading.
	 */
	private boolean returnPath;

    SimpleDateFormat sdf;
    String currentDateandTime;
    Boolean isSDPresent;
    
    /**
     * Taken from the DATA extra. A non-empty value sends the upload to this address instead of the
     * default upload.
     */
    private String customUrl;
    
    private CameraConfig cameraHelper;
    
	 /**
	  * Startup order matters here: the views and surface holder must exist before
	  * checkPermissionsAndStart, because that call can go straight into prepareRecorder, which
	  * reads surfaceHolder and the timer.
	  */
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestNoTitleWindow();
	        // Stops setup entirely when the base class sends the user back to the launcher, so
	        // none of the views below are wired.
	        if(redirectToLauncherIfNotReady()) return;
	        // Keeps the display awake while the preview or a recording runs.
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        setContentView(LayoutIds.camera_video_upload);
	        AppConfigHolder.getInstance().setConfig(this);
	        Intent intent = getIntent();
	        returnPath = intent.getBooleanExtra("RETURN_PATH", false);	        
	        customUrl = intent.getStringExtra("DATA");	    
	        

	        switchAngleButton = (ImageView) findViewById(IdIds.camera_media_btn_switch_angle);
	        galleryPreview = (ImageView) findViewById(IdIds.camera_media_gallery_preview);
	        galleryPreviewPlay = (ImageView) findViewById(IdIds.camera_media_gallery_preview_play);
	        sendButton = (ImageView) findViewById(IdIds.camera_media_btn_send);
	        timer = (Chronometer) findViewById(IdIds.camera_video_upload_text_chronometer);
	        
			new CameraView(this);
			(cameraHelper = new CameraConfig(this)).setFrameListener(this);
			// The saved view mode picks the starting camera. Without a front camera it is forced
			// to index 0.
			cameraId = SessionCache.getInstance().getViewMode(); 
			frontCameraSupported = CameraUtils.hasFrontCamera(this);
			if(!frontCameraSupported) cameraId = 0;
	        // Registers this activity as the surface callback. The camera is only opened later,
	        // once the surface exists.
	        setupPreview();	        
			checkPermissionsAndStart();	        
	        AppConfigHolder.getInstance().setConfig(this);
	        // Record Button
	        recordButton = (ImageView) findViewById(IdIds.camera_media_btn_send);
	        recordButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                if (isRecording) {
	                	// MediaRecorder.stop throws if no valid data was recorded, for example
	                	// when stop follows start almost at once. The catch keeps the stop path
	                	// going so the state is still reset.
	                	try{
	                    mediaRecorder.stop();	
	                    stopTimer();
	                	}catch(Exception ex){
	                		ex.printStackTrace();
	                	}
	                    // The recorder held the camera lock while recording, so reconnect takes it
	                    // back before the preview is used again.
	                    if(useCamera && camera != null){
		                    try{
		                    	
		                    camera.reconnect();
		                    }catch(IOException ex){
		                    	ex.printStackTrace();
		                    }
	                    }
	                    isRecording = false;
	                    // Builds a new recorder with a new output file for the next take.
	                    // videoPath still points at the clip just finished, because it was copied
	                    // when recording started.
	                    prepareRecorder();
	                    // Proceed to preview screen
	                    showVideoThumbnail();
	                    sessionState.trackEvent("Upload_Video", "upload_video", "stop_recording");
	                }else{
	                	try {
	                        // start fails when the earlier prepare did not succeed. The catch then
	                        // leaves isRecording false and shows the camera error toast.
	                        mediaRecorder.start();
	                        isRecording = true;
	                        startTimer();
	                        // outputFile is copied here because the next prepareRecorder call will
	                        // overwrite it.
	                        videoPath = outputFile;
	                        sendButton.setImageResource(DrawableIds.btn_stop_video_clip);
	                        sessionState.trackEvent("Upload_Video", "upload_video", "start_recording");
	                	}catch(Exception ex){
	                		ex.printStackTrace();
	                		showToast(getString(StringIds.camera_open_error), 0);//Unable to open camera
	                	}
	                }
	            }
	        });
	        switchAngleButton.setVisibility(View.GONE);//by default
	        if(!frontCameraSupported){
			switchAngleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchCamera();
					sessionState.trackEvent("Upload_Photos", "video_capture_capture_switch_camera", "");
				}	
			});
		}
		cameraMediaBtnDeviceAlbum = (ImageView) findViewById(IdIds.camera_media_btn_device_album);
		cameraMediaBtnDeviceAlbum.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Device album
					pickVideoFromDevice();
					
					sessionState.trackEvent("Upload_Photos", "video_capture_switch_albums", "");
				}
			});
			
		
	        ImageView cameraMediaBtnClose = (ImageView) findViewById(IdIds.camera_media_btn_close);
	        cameraMediaBtnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					
					sessionState.trackEvent("Send_Messages", "video_capture", "user_cancelled");
				}
			});
			sessionState.trackScreen("video_capture");
	    }   
	    
	    /**
	     * Requests whatever is missing, checking the widest combination first: all three, then
	     * each pair, then each single permission. For example, if only camera and audio are
	     * missing, the third branch runs. Only when nothing is missing does it prepare the
	     * recorder and refresh the thumbnail. The grant callbacks then recreate or restart the
	     * activity so this check runs again.
	     */
	    private void checkPermissionsAndStart(){
	    	boolean needsCamera = PermissionUtil.INSTANCE.needsCameraPermission(this);
	    	boolean needsStorage = PermissionUtil.INSTANCE.needsStoragePermission(this);
	    	boolean needsAudio = PermissionUtil.INSTANCE.needsAudioPermission(this);
	    	if(needsCamera && needsStorage && needsAudio){
	    		requestMediaPermissions();
	    	}else if(needsStorage && needsCamera){
	    		requestCameraStoragePermission();
	    	}else if(needsCamera && needsAudio){
	    		requestCameraAudioPermission();
	    	}else if(needsStorage && needsAudio){
	    		requestAudioStoragePermission();
	    	}else if(needsCamera) {
	    		// For a single missing permission, the listener's onStart shows a rationale dialog
	    		// and its onResume shows a go-to-settings dialog. Its onPause asks again. The
	    		// dialog keys come back in onPositiveClick2 and onNegativeClick2.
	    		PermissionUtil.INSTANCE.requestCameraPermission(this, new LifecycleListener() {
						
						@Override
						public void onStop() {
							
						}
						
						@Override
						public void onStart() {
							// 36: camera permission rationale
							ConfirmDialog.DialogBuilder dialogBuilder = new ConfirmDialog.DialogBuilder(36);
							dialogBuilder.setTitle(getString(StringIds.camera));
							dialogBuilder.setMessage(getString(StringIds.camera_permission_explained));
							dialogBuilder.setPositiveText(getString(StringIds.grant));// GRANT
							dialogBuilder.setNegativeText(getString(StringIds.close));// CLOSE			
							new ConfirmDialog(dialogBuilder, CameraVideoUpload.this).show(CameraVideoUpload.this);
						}
						
						@Override
						public void onResume() {
							// 37: camera permission, go to settings
							ConfirmDialog.DialogBuilder dialogBuilder = new ConfirmDialog.DialogBuilder(37);
							dialogBuilder.setTitle(getString(StringIds.camera));
							dialogBuilder.setMessage(getString(StringIds.camera_permission_go_to_settings));
							dialogBuilder.setPositiveText(getString(StringIds.settings));// SETTINGS
							dialogBuilder.setNegativeText(getString(StringIds.close));// CLOSE
							ConfirmDialog dialog = new ConfirmDialog(dialogBuilder, CameraVideoUpload.this);
							dialog.show(CameraVideoUpload.this);
						}
						
						@Override
						public void onPause() {
							requestCameraPermission();
						}
					});
	    	}else if(needsAudio){
	    		PermissionUtil.INSTANCE.requestAudioPermission(this, new LifecycleListener() {
					
					@Override
					public void onStop() {
						
					}
					
					@Override
					public void onStart() {
						// 41: record audio permission rationale
						ConfirmDialog.DialogBuilder dialogBuilder = new ConfirmDialog.DialogBuilder(41);
						dialogBuilder.setTitle(getString(StringIds.camera));
						dialogBuilder.setMessage(getString(StringIds.record_audio_permission_explained));
						dialogBuilder.setPositiveText(getString(StringIds.grant));// GRANT
						dialogBuilder.setNegativeText(getString(StringIds.close));// CLOSE
						new ConfirmDialog(dialogBuilder, CameraVideoUpload.this).show(CameraVideoUpload.this);
					}
					
					@Override
					public void onResume() {
						// 40: record audio permission, go to settings
						ConfirmDialog.DialogBuilder dialogBuilder = new ConfirmDialog.DialogBuilder(40);
						dialogBuilder.setTitle(getString(StringIds.camera));
						dialogBuilder.setMessage(getString(StringIds.record_audio_permission_go_to_settings));
						dialogBuilder.setPositiveText(getString(StringIds.settings));// SETTINGS
						dialogBuilder.setNegativeText(getString(StringIds.close));// CLOSE
						new ConfirmDialog(dialogBuilder, CameraVideoUpload.this).show(CameraVideoUpload.this);
					}
					
					@Override
					public void onPause() {
						requestAudioPermission();
					}
				});
	    	}else if(needsStorage){
	    		PermissionUtil.INSTANCE.requestStoragePermission(this, new LifecycleListener() {
						
						@Override
						public void onStop() {
							
						}
						
						@Override
						public void onStart() {
							// 38: storage permission rationale
							ConfirmDialog.DialogBuilder dialogBuilder = new ConfirmDialog.DialogBuilder(38);
							dialogBuilder.setTitle(getString(StringIds.camera));
							dialogBuilder.setMessage(getString(StringIds.write_external_permission_explained));
							dialogBuilder.setPositiveText(getString(StringIds.grant));// GRANT
							dialogBuilder.setNegativeText(getString(StringIds.close));// CLOSE
							new ConfirmDialog(dialogBuilder, CameraVideoUpload.this).show(CameraVideoUpload.this);
						}
						
						@Override
						public void onResume() {
							// 39: storage permission, go to settings
							ConfirmDialog.DialogBuilder dialogBuilder = new ConfirmDialog.DialogBuilder(39);
							dialogBuilder.setTitle(getString(StringIds.camera));
							dialogBuilder.setMessage(getString(StringIds.write_external_permission_go_to_settings));
							dialogBuilder.setPositiveText(getString(StringIds.settings));// SETTINGS
							dialogBuilder.setNegativeText(getString(StringIds.close));// CLOSE
							new ConfirmDialog(dialogBuilder, CameraVideoUpload.this).show(CameraVideoUpload.this);
						}
						
						@Override
						public void onPause() {
							requestStoragePermission();
						}
					});
	    	}else {
				prepareRecorder();
				showVideoThumbnail();
	    	}
	    }
	    
	   	 /**
	   	  * Recreating reruns onCreate, so the permission check and preview setup happen again with
	   	  * the new grant.
	   	  */
	   	 @Override
	   	 public void onPermissionsGranted(){
	   		recreate();
	   	 }
	   	 
			
			@Override
			public void onPermissionsDenied(){
				finish();//close activity after press CLOSE button
			}
			
			
			/**
			 * Unlike the other grant callbacks, this one restarts through a new start of the same
			 * intent, after releasing the camera.
			 */
			@Override
			public void onAudioGranted(){
				restartActivity();
			}
			
			@Override
			public void onAudioDenied(){
				finish();
			}
		    @Override
		    public void onStorageGranted(){
		    	recreate();
		    }
		    
		    @Override
		    public void onStorageDenied(){
		    	finish();
		    }
	    
	    /**
	     * The camera is released first so the new instance of this activity can open it.
	     */
	    public void restartActivity(){
			releaseCamera();
		 	Intent intent = getIntent();
		 	// The zero transitions and the no-animation flag, applied around finish and start,
		 	// make the restart look like a single screen.
		 	overridePendingTransition(0, 0);
		 	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		 	finish();
		 	overridePendingTransition(0, 0);
		 	startActivity(intent);
		}
			    
			
				/**
				 * Rationale keys 36, 41 and 38 store a preference flag under the matching
				 * permission name and then ask again. Settings keys 37, 40 and 39 open the app's
				 * system settings and close this screen, since the grant must be made there.
				 */
				@Override
				public void onPositiveClick2(int key){
					if(key == 36){
			        	AppPreferences.saveDefaultBoolean(this, Manifest.permission.CAMERA, true);
				    	requestCameraPermission();
					}else if(key == 37){
						openAppSettings(getPackageName());
						finish();//close activity after press SETTINGS button
					}else if(key == 41){
						AppPreferences.saveDefaultBoolean(this, Manifest.permission.RECORD_AUDIO, true);
					    requestAudioPermission();
					}else if(key == 40){			
						openAppSettings(getPackageName());
						finish();//close activity after press SETTINGS button
					}else if(key == 38){
						AppPreferences.saveDefaultBoolean(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
					    requestStoragePermission();
					}else if(key == 39){
						openAppSettings(getPackageName());
						finish();//close activity after press SETTINGS button
					}
				}
				
				/**
				 * Declining any of the six permission dialogs closes the screen, because recording
				 * cannot continue without the permission.
				 */
				@Override
				public void onNegativeClick2(int key){
					if(key == 36){
						finish();//close activity
					}else if(key == 37){
						finish();//close activity
					}else if(key == 41){
						finish();//close 
					}else if(key == 40){
						finish();//close
					}else if(key == 38){
						finish();//cancelled
					}else if(key == 39){
						finish();//cancelled
					}
				}

	    /**
	     * Returns an opened camera, or null when none could be opened. Callers check for null
	     * before using it.
	     */
	    @SuppressLint("NewApi")
	    private Camera openCamera() {
	        Camera c = null;
	        // Only one client can hold a camera, so any instance this activity still holds is
	        // released before opening another.
	        releaseCameraIfOpen();
	        int num = Camera.getNumberOfCameras();
	        // With at most one camera there is nothing to switch to, so the switch button is
	        // hidden.
	        if(num <= 1){
	        	switchAngleButton.setVisibility(View.GONE);
	        }
	        try {
	            // Tries the chosen index first. If that fails or throws, Camera.open() with no
	            // index is tried as a fallback. If that also throws, the result stays null.
	            c = Camera.open(cameraId); // attempt to get a Camera instance
	            if (c == null)// Camera is not available (in use or does not
	            // exist)
	            {
	                c = Camera.open(); // attempt to get a Camera instance
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	            try {
	                c = Camera.open(); // attempt to get a Camera instance
	            } catch (Exception e1) {
	                // Camera is not available (in use or does not exist)
	                e1.printStackTrace();
	                c = null;
	            }
	        }
	        return c; // returns null if camera is unavailable
	    }

	    /**
	     * Sets up the preview surface and initial state. The camcorder profile chosen here is
	     * replaced in prepareRecorder.
	     */
	    private void setupPreview() {
	        // This pattern uses a 12-hour clock (hh), unlike the 24-hour pattern in
	        // prepareRecorder.
	        sdf = new SimpleDateFormat("ddMMyyyyhhmmss");
	        currentDateandTime = sdf.format(new Date());
	        camcorderProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH);
	        // Set the container view
	        videoSurface = (SurfaceView) findViewById(IdIds.preview);
	        surfaceHolder = videoSurface.getHolder();

	        surfaceHolder.addCallback(this);// Callbacks must be implemented, therefore "implements SurfaceHolder.Callback"
	        // Push-buffer type is required on older Android releases for camera preview. Newer
	        // releases ignore it.
	        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	        // SD Card Directory - For video storage
	        isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	    }

	    /**
	     * Restarts the chronometer from zero, measured from the current elapsed realtime.
	     */
	    private void startTimer(){
	        timer.setBase(SystemClock.elapsedRealtime());
	        timer.start();
	    }
	    
	    private void stopTimer(){
	    	timer.stop(); 
	    }
	    
	    private MediaRecorder mediaRecorder;
	    
	    /**
	     * Builds a fresh recorder in the order MediaRecorder requires: camera, sources, profile,
	     * output file, then prepare. Any earlier recorder is released first, so only one holds
	     * native resources. If the camera cannot be unlocked, the screen closes. If the storage
	     * directory cannot be resolved, the method returns before prepare, and a later start then
	     * fails.
	     */
	    private void prepareRecorder() {
	    	
	    	if (mediaRecorder != null) {
	    		mediaRecorder.release();
	    	}
	    	mediaRecorder = new MediaRecorder();
	    	// Set the preview output
	    	mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
	        
	    	
	    	if (useCamera && camera != null){
				try{
		    		// MediaRecorder can use the camera only after the app unlocks it. The record
		    		// stop path reconnects it afterwards.
		    		camera.unlock();
		    	}catch(Throwable ex){
		    		ex.printStackTrace();
		    		showToast(getString(StringIds.camera_open_error), 0);//Unable to open camera
		    		finish();
		    		return;
		    	}
	            mediaRecorder.setCamera(camera);
	        }
	    	
	    	// Sources must be set before setProfile, or MediaRecorder throws an illegal state
	    	// error. The catch then leaves the recorder without a profile.
	    	try {
	    	mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
			// Size cap from the base class. Reaching it triggers the info callback below.
			mediaRecorder.setMaxFileSize(MAX_VIDEO_SIZE);  
			// Ends the recording automatically once the file hits the size cap, using the same
			// stop routine as other automatic stops.
			mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
			    @Override
			    public void onInfo(MediaRecorder mr, int what, int extra) {
			        switch (what) {
			        case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
			            stopRecording();
			            break;
			      
			        }
			        
			    }
			});
			// Profiles are tried from lowest resolution up: CIF, then 480p, then 720p, with the
			// device's HIGH profile as the last resort. The first one the camera supports wins.
			if(CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_CIF)){
	         camcorderProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_CIF);	            
			}else if(CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)){
	        	camcorderProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_480P);
	        }else if(CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_720P)){
	        	camcorderProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_720P);
	        }else{
	        	camcorderProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH);	            	
	        }
			mediaRecorder.setProfile(camcorderProfile);
			// Sets the rotation stored in the file, so playback is upright for the portrait
			// preview. Index 1 is treated as the front camera here.
			if(cameraId == 1){
				mediaRecorder.setOrientationHint(270);// front camera
			}else{
				mediaRecorder.setOrientationHint(90);// default camera
			}
	    	}catch(Exception ex){
	    		ex.printStackTrace();	    		
	    	}
	    	File pictureFile = null;
	        try {
	            // Recordings go into a video_shots folder under the configured storage path.
	            pictureFile = SdcardImages.getImagesDir(this, getString(StringIds.sdcard_directory_path)+"/video_shots/");
	        } catch (IOException e1) {
	            e1.printStackTrace();
	            return;
	        }
	        // The name carries a day-month-year-hour-minute-second stamp with 24-hour hours, so
	        // takes made in different seconds get distinct files.
	        String timeStamp = new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date());
	        outputFile =  pictureFile.getAbsolutePath() + "/playboytvchatVideo" + timeStamp + ".mp4";
	        mediaRecorder.setOutputFile(outputFile);

	        try {
	            // Prepare failures are only logged. They surface later when start throws in the
	            // record click handler.
	            mediaRecorder.prepare();
	        } catch (IllegalStateException e) {
	            // This is thrown if the previous calls are not called with the proper order.
	            e.printStackTrace();
	        } catch (IOException e) {
				e.printStackTrace();
			}

	    }

	    

	    /**
	     * Uploads the clip at videoPath only when its size is within MAX_VIDEO_SIZE. Otherwise it
	     * shows a too-large toast and closes. File.length gives 0 for a missing file, so that case
	     * reaches openInputStream, whose FileNotFoundException ends the method quietly.
	     */
	    private void uploadRecordedVideo() {
	    	try {
	    		File videoFile = new File(videoPath);
	    		if(videoFile.length() <= MAX_VIDEO_SIZE){
	    		InputStream inputStream = getContentResolver().openInputStream(Uri.fromFile(videoFile));
	    		// A non-empty custom address sends the stream there. Otherwise the base class's
	    		// default upload is used.
	    		if(customUrl != null && customUrl.length() > 0){	    			
	    		uploadVideoTo(customUrl, inputStream, videoPath, true); 
	    		}else{
	    		uploadVideo2(inputStream, videoPath, true);
	    		}
				sessionState.trackEvent("video_capture", "upload_video", "successful");
	    		
	    		}else{
	    			// toast - video too large to send. Please select short video
	    			Toast.makeText(this, getResources().getString(StringIds.video_too_large), Toast.LENGTH_LONG).show();
	    			finish();
	    		}
	            
	        } catch (FileNotFoundException e) {
	            // ignored
	        }
	    }

	    
	    /**
	     * Clears the field after release so later null checks do not reuse a released camera.
	     */
	    private void releaseCamera() {
	        if (camera != null) {
	            camera.release(); // release the camera for other applications
	            camera = null;
	        }
	    }

	    private void releaseCameraIfOpen() {
	        if (camera != null) {
	            camera.release(); // release the camera for other applications
	            camera = null;
	        }
	    }

		/**
		 * Frees the camera when the screen is destroyed, so other apps can open it.
		 */
		@Override
	    protected void onDestroy() {
	    	super.onDestroy();
	    	releaseCamera();
	    }  

	    /**
	     * Opens any app that can supply a video. Request code 1 is matched in onActivityResult. If
	     * no such app exists, or the launch fails, the screen closes.
	     */
	    private void pickVideoFromDevice() {
	    	sessionState.trackEvent("Upload_Video", "upload_video", "upload_from_device");
	        try {
	            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	        	intent.setType("video/*"); 
	            startActivityForResult(intent, 1);  
	            
	        } catch (ActivityNotFoundException anfe) {
	            // display an error message
	            String errorMessage = getString(StringIds.camera_support_not_available);
	            showToast(errorMessage, Toast.LENGTH_LONG);
	            finish();
	        }catch (Exception e) {
	        	e.printStackTrace();
	            finish();
	        }
	    }

	    /**
	     * Only a successful result for request code 1 changes the clip. The content Uri is
	     * resolved to a file path so the thumbnail and upload code can read it as a file.
	     */
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        if (requestCode == 1) {
	        	sessionState.trackEvent("Upload_Video", "upload_video", "stop_recording");
	            if (resultCode == RESULT_OK) {
	            	selectedImagePath = data.getData();
	                videoPath = FilePathResolver.getFilePath(this, selectedImagePath);
	                sessionState.trackEvent("Upload_Video", "upload_video", "confirm_upload");
	                showVideoThumbnail();
	            }
	        }
	    }

	    /**
	     * Called when the size cap is reached. Returns at once if nothing is recording. Unlike the
	     * button path, it finishes through checkPermissionsAndStart, which prepares a new recorder
	     * and shows the thumbnail when all permissions are present.
	     */
	    private void stopRecording(){
	    	if(!isRecording) return;
	    	try {
	    		mediaRecorder.stop();
				stopTimer();
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    	// Takes the camera lock back from the recorder, as the button stop path does.
	    	if(useCamera){
				try{
				camera.reconnect();
				}catch(IOException ex){
					ex.printStackTrace();
				}
	    	}
	        isRecording = false;
	        checkPermissionsAndStart();
	        sessionState.trackEvent("Upload_Video", "upload_video", "stop_recording");
	    }

	    /**
	     * Opens the camera once the surface exists and starts the preview on it. Errors other than
	     * Exception close the screen with a toast.
	     */
	    @Override
        public void surfaceCreated(SurfaceHolder holder) {
			if(useCamera){
				camera = openCamera();
				if (camera != null) {
	            	// Rotates the preview by 90 degrees to fit the portrait layout. It matches the
	            	// 90 degree hint given to recordings from the default camera.
	            	camera.setDisplayOrientation(90);
					try{
	            		camera.setPreviewDisplay(holder);
	            		camera.startPreview();
						isPreviewRunning = true;
					}catch(Exception ex){
						ex.printStackTrace();
					}catch(Throwable ex){
						ex.printStackTrace();
						showToast(getString(StringIds.camera_open_error), 0);//Unable to open camera
						finish();
					}
	            }
			}
	    }
	    
	    /**
	     * Restarts the preview on each surface change and then prepares a new recorder. Both are
	     * skipped while recording, so an active take is never interrupted.
	     */
	    @Override
	    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	        // The preview must be stopped before the display is set again, which is why
	        // isPreviewRunning is checked first.
	        if(!isRecording && useCamera){
				if (isPreviewRunning) {
					camera.stopPreview();
				}
				
				try {
					if(camera != null){
						camera.setPreviewDisplay(holder);
						camera.startPreview();
						isPreviewRunning = true;
					}
				}catch(IOException ex){
					ex.printStackTrace();
				}catch(Throwable ex){
					ex.printStackTrace();
					showToast(getString(StringIds.camera_open_error), 1);//Unable to open camera
					finish();
					return;
				}
	            // prepareRecorder needs the surface set up above, so it runs after the preview
	            // restart.
	            prepareRecorder();
			} 	 
	    }

	    
	    // Destroy surface
	    @Override
	    public void surfaceDestroyed(SurfaceHolder holder) {

			// If recording, stop and release recorder
			if (isRecording) {
				// Stops an active take before the surface goes away, since the recorder draws to
				// that surface.
				try {
					mediaRecorder.stop();
					isRecording = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// The recorder is released unconditionally. The next surfaceChanged builds a new one
			// through prepareRecorder.
			mediaRecorder.release();

			// isPreviewRunning is cleared with the release, so the next surfaceChanged does not
			// call stopPreview on a camera that no longer exists.
			if (useCamera) {
				isPreviewRunning = false;
				releaseCamera();
			}
		}
	    
	    
	    @SuppressLint("NewApi")
		private void switchCamera(){
	    }
	    
	    // Show video thumbnail preview screen
	    private void showVideoThumbnail() {
	        // Does nothing visible when no thumbnail can be made, for example when videoPath is
	        // null, and the record button then keeps its recording role.
	        Bitmap bitmap = getVideoThumbnail(videoPath);
	        if(bitmap != null){
	        galleryPreview.setImageBitmap(bitmap);
	        galleryPreview.setVisibility(View.VISIBLE);
	        galleryPreviewPlay.setVisibility(View.VISIBLE);
	        videoSurface.setVisibility(View.GONE);
	        galleryPreviewPlay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					BaseActivity.playVideo(CameraVideoUpload.this, videoPath, "FILENAME");
				}
			});
	        
	        // set camera button on confirm
	        sendButton.setImageResource(DrawableIds.btn_upload_media);
	        // This replaces the record toggle on the shared button. From here on, the button sends
	        // the clip instead of recording.
	        sendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When a path was requested, the clip is returned under the PATH extra with
					// RESULT_OK, and no upload happens.
					if(returnPath){
						Intent intent = new Intent();
						intent.putExtra("PATH", videoPath);
		                setResult(RESULT_OK, intent);
		                finish();
					}else{
					uploadRecordedVideo();
					}
				}
			});
	    }
	    }

	    /**
	     * The dialog and the toast are UI work, so they are posted to the UI thread whatever
	     * thread calls this.
	     */
	    @Override
	    protected void onUploadSucceeded(){
	    	runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(uploadDialog != null){
						uploadDialog.dismiss();
					}
					showToast(getString(StringIds.video_uploaded), Toast.LENGTH_SHORT);// Video uploaded
				}
			});
	    }
	    
	    /**
	     * Posts dialog creation to the UI thread. showUploadDialog sets uploadProgressBar, which
	     * onUploadProgress needs before it can show progress.
	     */
	    @Override
	    protected void onUploadStarted(){
	    	runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showUploadDialog();
				}
			});
	    }

		@Override
		public void onPhotoSaved(String message) {
			
		}
		
		/**
		 * Creates a new dialog on each call, with a 0 to 100 bar starting at 0. The uploadDialog
		 * field keeps only the latest one, and that is the one onUploadSucceeded dismisses.
		 */
		private void showUploadDialog() {
	        uploadDialog = new Dialog(this, StyleIds.Theme_CustomDialogTheme);
	        uploadDialog.setContentView(LayoutIds.upload_progress);
	         
	        uploadProgressBar = (ProgressBar) uploadDialog.findViewById(IdIds.upload_progress_bar);
	        uploadProgressBar.setMax(100);
	        uploadProgressBar.setProgress(0);
	         
	        uploadDialog.show();
	    }

		// Upload progress callback
		@Override
		public void onUploadProgress(final int progress) {
			// Progress arriving before the dialog exists is dropped by the null check below.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(uploadProgressBar != null){
						int pb_progress = progress;
						// The bar is kept short of full until success. For example, 150 becomes
						// 100, 100 becomes 95, 93 becomes 90, and 80 stays 80. Any value from 91
						// to 99 shows as 90.
						if(pb_progress > 100){
							pb_progress = 100;//fix for > 100
						}else if(pb_progress == 100){
							pb_progress = 95;
						}else if(pb_progress > 90){
							pb_progress = 90;
						}
						uploadProgressBar.setProgress(pb_progress);
					}
				}
			});
		}

	  	/**
	  	 * Returns a thumbnail for a video file path, or null if the path is null or every method
	  	 * fails. It tries ThumbnailUtils first, then MediaMetadataRetriever called through
	  	 * reflection.
	  	 */
	  	public static Bitmap getVideoThumbnail(String videoPath) {
	  	    if (videoPath == null) return null;
	  	    Bitmap bitmap = null;
	  		// API level 8 is where ThumbnailUtils first appeared. A null result falls through to
	  		// the retriever below.
	  		if (Build.VERSION.SDK_INT >= 8) {
	  			bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
	  			// If we got a bitmap, return it
	  			if (bitmap != null)
	  				return bitmap;
	  		}
	  		
	    	// Fall back to MediaMetadataRetriever via reflection
	      Class MediaMetadataRetriever = null;
	      Object retriever = null;
	      // Any reflection or retriever failure is swallowed, and bitmap keeps whatever it held,
	      // which may be null.
	      try {
	        MediaMetadataRetriever = Class.forName("android.media.MediaMetadataRetriever");
	        retriever = MediaMetadataRetriever.newInstance();

	        Method setDataSource = MediaMetadataRetriever.getMethod("setDataSource", String.class);
	        setDataSource.invoke(retriever, videoPath);

	        // On older releases captureFrame is called. Later ones try the file's embedded picture
	        // first and fall back to getFrameAtTime with no arguments.
	        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
	          Method captureFrame = MediaMetadataRetriever.getMethod("captureFrame");
	          bitmap = (Bitmap) captureFrame.invoke(retriever);
	        } else {
	          Method getEmbeddedPicture = MediaMetadataRetriever.getMethod("getEmbeddedPicture");
	          // Returns null if no embedded picture.
	          byte[] data = (byte[]) getEmbeddedPicture.invoke(retriever); 
	          if(data != null){
	        	  bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
	          }
	          if (bitmap == null) {
	            Method getFrameAtTime = MediaMetadataRetriever.getMethod("getFrameAtTime");
	            bitmap = (Bitmap) getFrameAtTime.invoke(retriever);
	          }
	        }
	      }
	      catch (Exception ex) {
	      }
	      finally {
	        // Releases the retriever whenever one was created, even after a failure, so its native
	        // resources are freed.
	        try {
	          if (retriever != null) {
	        	Method release = MediaMetadataRetriever.getMethod("release");
	            release.invoke(retriever);
	          }
	        }
	        catch (Exception ex) {
	        }
	      }
	  	    
	      // Null here means no thumbnail could be made, which callers treat as nothing to show.
	      return bitmap;
	     }
}
