/*
 * Loads XML through ImageLoader's file cache and feeds the cached file to an XmlElementHandler.
 * Callers set the handler and the URL with the chained setters and then call start(); ImageLoader
 * answers with onFileCached or onFileCacheError. A cached file is parsed on a new thread, after
 * which the subclass gets onLoaded(1) or onError. Both fields are then cleared, so an instance
 * must be configured again before another start().
 */
package com.sellalin.playboytvchat.controller;

import app.cache.ImageLoadListener;
import app.cache.ImageLoader;
import app.xml.XmlElementHandler;
import app.xml.XmlParser;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public abstract class CachedXmlTransaction implements ImageLoadListener
{
	// fields
	private XmlElementHandler handler = null;
	private String url = null;
	
	@Override	
	public final void onFileCacheError(String url, Exception e) 
	{
		// Any exception thrown by the subclass's onError is swallowed here, so it does not
		// propagate back into the cache loader's callback.
		try
		{
			onError(e);
		}
		catch (Exception e2) 
		{
		}
	}

	@Override	
	public void onFileCached(String cachedFilePath) 
	{
		final String localCachedFilePath = cachedFilePath;
		
		// Parsing runs off the callback's thread, so onLoaded and onError are called on this new
		// thread.
		Thread thread = new Thread(new Runnable() 
		{			
			@Override
			public void run() 
			{
				loadFromCache(localCachedFilePath);				
			}
		});
		
		thread.setName("CachedXmlHttpTransaction");
		thread.start();
	}

	@Override	
	public final void onProgress(String url, int progress) 
	{			
	}

	private void loadFromCache(String cachedFilePath)
	{
		try
		{
			XmlParser xmlParser = new XmlParser();
			xmlParser.setElementHandler(handler);
			
		    FileInputStream fileInputStream = ImageLoader.getInstance().openFile(cachedFilePath);
		    BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, 2048);
		    InputStreamReader inputStreamReader = new InputStreamReader(bufferedInputStream);
		    
		    try
		    {
		    	xmlParser.parse(inputStreamReader);
		    }
		    catch(Exception e)
		    {
		    	// On a parse failure the streams are closed and the cached file is deleted, so the
		    	// unparsable copy does not stay in the cache; the rethrow lets the outer catch
		    	// report it through onError.
		    	inputStreamReader.close();
		    	bufferedInputStream.close();
		    	fileInputStream.close();
		    	
		    	// delete file
		    	ImageLoader.getInstance().deleteFile(cachedFilePath);
		    	throw e;
		    }
		    
		    inputStreamReader.close();
		    bufferedInputStream.close();
		    fileInputStream.close();
		    
		    // Success is always reported with code 1; this class passes no other code.
		    onLoaded(1);
		}
		catch(Exception e)
		{
		    onError(e);
		}
		
		// Cleared after both success and failure, so the handler is released and setUrl and
		// setHandler must be called again before reuse.
		url = null;
		handler = null;		
	}

	// public methods
	public CachedXmlTransaction setHandler(XmlElementHandler handler) 
	{
		this.handler = handler;
		return this;
	}
	
	public CachedXmlTransaction setUrl(String url)
	{
		this.url = url;
		return this;
	}
	
	public void start() 
	{
		String s = "start() " + url;
		// Both url and handler must already be set, because the handler is only read later when
		// the cached file is parsed; this instance is registered as the listener.
		ImageLoader.getInstance().load(url, this, true);
	}
	
	protected abstract void onLoaded(int code);
	protected abstract void onError(Exception e);
}
