/*
 * Fills a PrivatePhotosModel from a "photos" element. Its attributes give the album id and the
 * photo counters, and each nested "photo" element adds one PhotosModel. The constructor resets the
 * model, so creating the parser clears earlier data, and it passes true to DataParser unchanged.
 */
package com.sellalin.playboytvchat.controller;

import app.xml.XmlElementHandler;
import com.sellalin.playboytvchat.model.PhotosModel;
import com.sellalin.playboytvchat.model.PrivatePhotosModel;

public class PrivatePhotosParser extends DataParser
{
	private PrivatePhotosModel privatePhotosModel = null;
	
	/**
	 * Returns the photos handler with the photo handler attached as its child, so photo elements
	 * are handled only inside photos.
	 */
	private XmlElementHandler createVodStreamNode() 
	{
		// photos
		XmlElementHandler photosHandler = new XmlElementHandler("photos") 
		{			
			@Override
			public void onStartElement() 
			{
				privatePhotosModel.setAlbumId(getLongAttribute("album_id"));
				privatePhotosModel.setAllPhotos(getIntAttribute("all_photos"));
				privatePhotosModel.setMaxPhotos(getIntAttribute("max_photos"));
				privatePhotosModel.setAllVipPhotos(getIntAttribute("all_vip_photos"));
			}
		};
		
		// photo
		XmlElementHandler photoHandler = new XmlElementHandler("photo") 
		{			
			@Override
			public void onStartElement() 
			{
				// create new photo
				PhotosModel photoModel = new PhotosModel();
		
				// fill photo model
				photoModel.setPhotoId(getLongAttribute("id"));
				// Approval is set to 1 for every photo here instead of being read from an
				// attribute, while MyPhotosParser reads "approved" from each photo.
				photoModel.setApproved(1);
				photoModel.setSmall( getStringAttribute("small") );
				photoModel.setMedium( getStringAttribute("medium") );
				photoModel.setLarge( getStringAttribute("large") );
				photoModel.setXLarge( getStringAttribute("extra_large") );
								
				privatePhotosModel.addPhoto(photoModel);
			}
		};
		
		photosHandler.addChild(photoHandler);
		
		return photosHandler;
	}
	
	public PrivatePhotosParser(PrivatePhotosModel privatePhotosModel) 
	{
		super(privatePhotosModel, true);
		this.privatePhotosModel = privatePhotosModel;
		// The reset runs before any parsing, so photos from an earlier response do not mix with
		// the new ones.
		privatePhotosModel.reset();
		addChild( createVodStreamNode() );
	}
}
