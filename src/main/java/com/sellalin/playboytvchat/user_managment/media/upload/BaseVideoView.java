/*
 * Base activity that uploads a video from an input stream in chunks, with empty hook methods for
 * subclasses to react to start, success and failure. uploadVideo2 picks the endpoint from
 * NetworkState and uploadVideoTo builds the request: a SimpleRequest when the state is enabled,
 * otherwise a ServerRequest with the default handler and a progress message.
 */
package com.sellalin.playboytvchat.user_managment.media.upload;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.NetworkState;
import com.sellalin.playboytvchat.request.ServerRequest;
import com.sellalin.playboytvchat.request.SimpleRequest;
import com.sellalin.playboytvchat.utils.AppConfigHolder;
import com.sellalin.xpandedlibrary.StringIds;

import java.io.File;
import java.io.InputStream;

public class BaseVideoView extends BaseActivity {
	/**
	 * 12 MiB, that is 12,582,912 bytes.
	 */
	public static int MAX_VIDEO_SIZE = (int) (1024 * 1024 * 12);
	/**
	 * Passed to setChunkSize on either request type.
	 */
	public static int CHUNK_SIZE = 90000;
    
	protected void refreshOnResume() {
		
	}
	 
	protected void onUploadStarted() {
	
	}

	protected void onUploadSucceeded() {
		
	}

	protected void uploadVideo2(InputStream stream, String videoPath, final boolean finishOnDone) {
		if(NetworkState.Accessor.get(this).isEnabled()) {
			uploadVideoTo("edit_profile/video/", stream, videoPath, finishOnDone);

		} else {
			uploadVideoTo("mypage/edit/video", stream, videoPath, finishOnDone);
		}
	}

	protected void uploadVideoTo(String url, InputStream videoStream, String videoPath,
		final boolean finishOnDone)
	{
		String lab = "uploadVideo() " + videoPath;
		onUploadStarted();

		String type = "video/3gpp";
		// The MIME type follows the text after the last dot, ignoring case; clip.MP4 gives
		// video/mp4, while an unknown extension or a path with no dot keeps video/3gpp.
		String split[] = videoPath.split("\\.");

		if(split.length > 0) {
		    String ext = split[split.length-1];
		    if(ext.equalsIgnoreCase("mp4")) {
		    	type = "video/mp4";
		    } else if(ext.equalsIgnoreCase("3gp")) {
		    	type = "video/3gpp";
		    } else if(ext.equalsIgnoreCase("avi")) {
		    	type = "video/avi";
		    }
		}

		// This File's length is sent as the total size while the bytes come from videoStream, so
		// both must describe the same video.
		File file = new File(videoPath); 

		if(NetworkState.Accessor.get(this).isEnabled()) {
			SimpleRequest uploadTask = new SimpleRequest(this) {
	        	@Override
	        	protected void notifyStatus(int status) {
	        		if(status == 1) {
						onUploadSucceeded();
						ApplicationModel.getInstance().getLoginModel().setDirty(true);
						if(finishOnDone) {
							setResult(RESULT_OK);
							finish();
						}
					} else {
						// Any status other than 1 calls the refreshOnResume hook.
						refreshOnResume();
					}
				}
			};

			uploadTask.setFullUrl(url);
			uploadTask.setErrorResource(StringIds.error_uploading_video);
			uploadTask.addChunkedFile(videoStream, "video", videoPath, type, file.length(), AppConfigHolder.getInstance().getConfig());
			uploadTask.setChunkSize(CHUNK_SIZE);
			uploadTask.execute();
		} else {
			// This path doesn't call onUploadSucceeded and ignores statuses other than 1.
			ServerRequest uploadTask = new ServerRequest(this) {
				@Override
				protected void notifyStatus(int status) {
					if(status == 1) {
						ApplicationModel.getInstance().getLoginModel().setDirty(true);
						if(finishOnDone) {
							setResult(RESULT_OK);
							finish();
						}
					}
				}
			};

			uploadTask.addDefaultHandler();
			uploadTask.setFullUrl(url);
			uploadTask.setProgressResource(StringIds.uploading_video);
			uploadTask.setErrorResource(StringIds.error_uploading_video);

			uploadTask.addChunkedFile(videoStream, "video", videoPath, type, file.length(), AppConfigHolder.getInstance().getConfig());
			uploadTask.setChunkSize(CHUNK_SIZE);
			uploadTask.execute();
		}
	}

}
