/*
 * Fills the application's MyUserPhotosModel with the current user's photos, in one of two layouts
 * chosen by the constructor. The no-argument form handles a "my_photos" element directly, while
 * the mode form handles an element named by mode and nests a "my_photos" handler under it. In both
 * layouts the start of my_photos resets the model and stores the counters, and each "photo" child
 * adds one MyUserPhotoModel. In mode "data" the outer element also supplies the photos path.
 */
package com.sellalin.playboytvchat.controller;

import app.xml.XmlElementHandler;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.MyUserPhotoModel;
import com.sellalin.playboytvchat.model.MyUserPhotosModel;

public class MyPhotosParser extends XmlElementHandler
{
	private MyUserPhotosModel myUserPhotosModel = null;
	
	/**
	 * Null for the no-argument constructor; otherwise it is also the name of the outer element
	 * this handler matches.
	 */
	private String mode = null;
	
	/**
	 * Each call builds a new handler. It writes into the myUserPhotosModel field when a photo
	 * starts, so that field must already have been set by an enclosing element's start.
	 */
	private XmlElementHandler createPhotoHandler()
	{
		// photo
		XmlElementHandler photoHandler = new XmlElementHandler("photo") 
		{			
			@Override
			public void onStartElement() 
			{
				// create new one
				MyUserPhotoModel photoModel = new MyUserPhotoModel();
				
				photoModel.setPhotoId(getLongAttribute("id"));
				photoModel.setMainPhoto(getIntAttribute("main"));
				photoModel.setApproved(getIntAttribute("approved"));
				photoModel.setSmall( getStringAttribute("small") );
				photoModel.setMedium( getStringAttribute("medium") );
				photoModel.setLarge( getStringAttribute("large") );
				photoModel.setXLarge( getStringAttribute("extra_large") );
								
				myUserPhotosModel.addPhoto(photoModel);
			}
		};
		
		return photoHandler;
	}
	
	public MyPhotosParser() 
	{
		super("my_photos");
		
		addChild(createPhotoHandler());
	}	
	
	@Override
	public void onStartElement() 
	{
		// A null mode means this handler is the my_photos element itself, so the else branch
		// resets the model and reads the counters.
		if(mode != null)
		{
	
			// Any non-null mode other than "data" does nothing at this level and leaves everything
			// to the nested my_photos handler.
			if(mode.equals("data"))
			{
				myUserPhotosModel = ApplicationModel.getInstance().getMyUserPhotosModel();
				myUserPhotosModel.setPathPhotos( getStringAttribute("path_photos") );				
			}	
		}
		else
		{
			// The reset comes before the counters are read, so the photo list filled by the
			// following photo elements starts empty.
			ApplicationModel.getInstance().getMyUserPhotosModel().reset();			
			myUserPhotosModel = ApplicationModel.getInstance().getMyUserPhotosModel();
			
			myUserPhotosModel.setMaxPhotos( getIntAttribute("max_photos") );
			myUserPhotosModel.setAllPhotos( getIntAttribute("all_photos") );	
			myUserPhotosModel.setPhotosInModeration(getIntAttribute("in_moderation") );
		}		
	}

	public MyPhotosParser(String mode)
	{
		super(mode);
		this.mode = mode;
		
		// Repeats the null-mode branch of onStartElement for the my_photos element nested inside
		// the mode element.
		XmlElementHandler privateVodParser = new XmlElementHandler("my_photos")
		{
			@Override
			public void onStartElement()
			{
				ApplicationModel.getInstance().getMyUserPhotosModel().reset();			
				myUserPhotosModel = ApplicationModel.getInstance().getMyUserPhotosModel();
				
				myUserPhotosModel.setMaxPhotos( getIntAttribute("max_photos") );
				myUserPhotosModel.setAllPhotos( getIntAttribute("all_photos") );	
				myUserPhotosModel.setPhotosInModeration( getIntAttribute("in_moderation") );			
			}			
		};

		
		privateVodParser.addChild(createPhotoHandler());				
		addChild(privateVodParser);
	}
	
	
}
