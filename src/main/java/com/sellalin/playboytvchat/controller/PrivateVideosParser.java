/*
 * Fills a PrivateVideosModel from a "videos" element. Its attributes give the album id and the
 * video counters, and each nested "video" element adds one PrivateVideoModel with its id, album,
 * upload date, path and conversion flag. The constructor resets the model and passes mustParse on
 * to DataParser.
 */
package com.sellalin.playboytvchat.controller;

import app.xml.XmlElementHandler;
import com.sellalin.playboytvchat.model.PrivateVideoModel;
import com.sellalin.playboytvchat.model.PrivateVideosModel;

public class PrivateVideosParser extends DataParser 
{
	private PrivateVideosModel privateVideosModel = null;
	
	private XmlElementHandler createVodStreamNode() 
	{
		// videos
		XmlElementHandler videosHandler = new XmlElementHandler("videos") 
		{			
			@Override
			public void onStartElement() 
			{
				privateVideosModel.setAlbumId(getLongAttribute("album_id"));
				String s = "TEST Handle " + privateVideosModel.getAlbumId();
				
				privateVideosModel.setMaxVideos(getIntAttribute("max_videos"));
				privateVideosModel.setAllVideos(getIntAttribute("all_videos"));
				privateVideosModel.setAllVipVideos(getIntAttribute("all_vip_videos"));
			}
		};
		
		// video
		XmlElementHandler videoHandler = new XmlElementHandler("video") 
		{			
			@Override
			public void onStartElement() 
			{
				// create new video
				PrivateVideoModel videoModel = new PrivateVideoModel();
				
				// Each video reads its own album_id attribute instead of taking the one on the
				// enclosing videos element.
				videoModel.setVideoId(getLongAttribute("video_id"));
				videoModel.setAlbumId(getLongAttribute("album_id"));
				videoModel.setUploadDate(getDateAttribute("date"));
				videoModel.setVideoPath( getStringAttribute("path") );
				videoModel.setConverted(getIntAttribute("converted"));
				
				privateVideosModel.addVideo(videoModel);
			}
		};
		
		// The video handler is registered only under videos, so video elements elsewhere are not
		// handled by this parser.
		videosHandler.addChild(videoHandler);
		return videosHandler;
	}
	
	public PrivateVideosParser(PrivateVideosModel privateVideosModel, boolean mustParse) 
	{
		super(privateVideosModel, mustParse);
		this.privateVideosModel = privateVideosModel;
		privateVideosModel.reset();
		addChild( createVodStreamNode() );
	}
}
