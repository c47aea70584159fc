/*
 * Handles server requests and device settings, mostly through one lazily created shared instance.
 * After setActivity supplies a Context, it builds base URLs by filling placeholders with the
 * platform, language, family, a per-device key and the version code from string resources. The
 * request methods store a listener, a root XML handler and a tag in fields, then start a
 * ServerRequest whose callbacks report to that listener. When a response is cached as a file,
 * onFileCached parses it on a new thread with the stored root handler and reports the result to
 * the same listener.
 */
package com.sellalin.playboytvchat.controller;

import android.app.Activity;
import android.content.Context;

import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.request.ServerRequest;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.xml.sax.SAXException;

import app.cache.ImageLoadListener;
import app.cache.ImageLoader;
import app.xml.XmlElementHandler;
import app.xml.XmlParser;
import com.sellalin.xpandedlibrary.StringIds;

public class ConfigController implements ImageLoadListener
{

	/**
	 * Applied as the timeout by requestWithActivity and requestWithContext, in milliseconds (60000
	 * = 60 s); it is static, so a change affects every instance.
	 */
	public static int timeoutMillis = 60000;

	private static ConfigController instance;

	/**
	 * Shared by all requests started from this instance: the anonymous request callbacks read this
	 * field when they fire, so a newer request call also redirects the callbacks of older ones.
	 */
	private CallbackListener listener = null;

	/**
	 * Must be set through setActivity before any method that reads string resources or the key
	 * file, since those methods use it without a null check.
	 */
	private Context activity;

	/**
	 * Root handler of the most recent request; parseCachedFile also uses it to parse cached files.
	 */
	private XmlElementHandler rootHandler = null;

	/**
	 * Tag of the latest request from requestWithActivity or requestWithContext; notifyStatus
	 * forwards progress only for this tag, and requestWithActivityNoRetry leaves it unchanged.
	 */
	private String currentRequestTag = null;
	private ConfigController()
	{
		// Singleton pattern.
	}

	/**
	 * Builds a key of 5 characters from a-z and 0-9.
	 */
	public static String generateRandomKey()
	    {
		    StringBuffer result = new StringBuffer();
		    SecureRandom random = new SecureRandom();
			for (int j = 0; j < 5; j++)
			{
				// Values 0-25 map to 'a'-'z' by adding 97, and 26-35 map to '0'-'9' by subtracting
				// 26 and adding 48; for example 3 gives 100, 'd', and 30 gives 4 then 52, '4'.
				int value = random.nextInt(36);

				if (value < 26)
				{
					value += 97;
				}
				else
				{
					value -= 26;
					value += 48;
				}

				result.append((char) value);
			}

		    return result.toString();
	    }

	/**
	 * Creates the shared instance on the first call and returns that same one afterwards;
	 * createInstance instead returns a separate instance with its own listener and request state
	 * on each call.
	 */
	public static ConfigController getInstance()
	{
		if (instance == null)
		{
			instance = new ConfigController();
		}

		return instance;
	}

	public static ConfigController createInstance()
	{
		return new ConfigController();
	}

	/**
	 * Returns the device language cut to at most two letters, so a three-letter code such as "fil"
	 * becomes "fi". If that code is not in the comma-separated supported_languages resource, the
	 * language resource is returned instead.
	 */
	public String getLanguage2()
	{
		String result = Locale.getDefault().getLanguage();
		if (result.length() > 2)
		{
			result = result.substring(0, 2);
		}
		//confirm that we support it
	    List<String> supportedLanguages = Arrays.asList(activity.getString(StringIds.supported_languages).split(","));
		
	    return supportedLanguages.contains(result) ? result : activity.getString(StringIds.language);
	}

	/**
	 * Fills the psychic_base_url template the same way getBaseUrl fills base_url. replaceFirst
	 * changes only the first occurrence of each placeholder and treats the inserted value as a
	 * replacement pattern, so a '$' or '\' in a value would be interpreted rather than copied.
	 */
	public String getPsychicBaseUrl()
	{
		String url = activity.getString(StringIds.psychic_base_url);

		url = url.replaceFirst("--release--", activity.getString(StringIds.platform));
		url = url.replaceFirst("--language--", getLanguage2());
		url = url.replaceFirst("--family--", activity.getString(StringIds.family));
		// getBckey may create and write a new key file here when none is stored.
		url = url.replaceFirst("--bckey--", getBckey());
		url = url.replaceFirst("--versioncode--", activity.getString(StringIds.version_code));

		String message = "psychicBaseUrl() " + url;
		
		return url;
	}

	@Override
	public void onFileCached(String url)
	{
		String message = "handleFileObjectCached " + url;

		runInBackground(url);
	}

	/**
	 * Starts a request for tag after storing the listener, handler and tag as the current request.
	 * It uses setRawUrl where requestWithContext uses setUrl; the callbacks are otherwise the
	 * same.
	 */
	public ServerRequest requestWithActivity(Activity parent, CallbackListener aListener, final String tag, final XmlElementHandler rootHandlerElement)
	{
		listener = aListener;
		rootHandler = rootHandlerElement;
		currentRequestTag = tag;

		ServerRequest request = new ServerRequest(parent) {
			@Override
			protected void handleError(int code, String text)
			{
				// A 404 reaches the listener as a FileNotFoundException; other codes are left to
				// the ServerRequest default.
				if (code == 404)
				{
					listener.onFailure(tag, new FileNotFoundException());
				}
				else
				{
					super.handleError(code, text);
				}
			}

			@Override
			protected boolean handleException(Exception exception)
			{
				// Exceptions the base class does not handle are reported to the listener; true is
				// returned whether or not the base handled them.
				if (!super.handleException(exception))
				{
					listener.onFailure(tag, exception);
				}

				return true;
			}

			@SuppressWarnings("boxing")
			@Override
			protected void notifyStatus(int percentage)
			{
				// Progress from a request whose tag is no longer currentRequestTag is dropped, so
				// only the latest request reaches onMessage.
				if (isCurrentRequest(tag))
				{
					listener.onMessage(tag);
				}
			}
		};

		request.setRawUrl(tag);
		request.addResponseHandler(rootHandlerElement);
		request.setTimeout(timeoutMillis);
		request.execute();

		return request;
	}

	public void setActivity(Context activity)
	{
		this.activity = activity;
	}

	/**
	 * Builds the main server URL from the base_url resource. Each "--name--" placeholder is
	 * replaced once, using the platform, the supported language, the family, the device key and
	 * the version code.
	 */
	public String getBaseUrl()
	{
		String url = activity.getString(StringIds.base_url);

		url = url.replaceFirst("--release--", activity.getString(StringIds.platform));
		url = url.replaceFirst("--language--", getLanguage2());
		url = url.replaceFirst("--family--", activity.getString(StringIds.family));
		url = url.replaceFirst("--bckey--", getBckey());
		url = url.replaceFirst("--versioncode--", activity.getString(StringIds.version_code));

		String message = "baseUrl() " + url;
		
		return url;
	}

	/**
	 * A login token from ApplicationModel takes priority. Otherwise the key is read from the
	 * private "bckey" file in 18-char chunks and kept only if it is exactly 5 characters long. A
	 * missing, unreadable or wrong-length file leads to a new random key, which is saved for later
	 * calls.
	 */
	public String getBckey()
	{
		if (ApplicationModel.getInstance().getLoginModel() != null && ApplicationModel.getInstance().getLoginModel().hasLoginToken())
		{
			return ApplicationModel.getInstance().getLoginModel().getLoginToken();
		}
		
	    String result = new String();
		try
		{	
			FileInputStream fileInput = activity.openFileInput("bckey");
			InputStreamReader reader = new InputStreamReader(fileInput);

			StringBuffer buffer = new StringBuffer();
			char temp[] = new char[18];

			int read;
			while ((read = reader.read(temp)) != -1)
			{
				buffer.append(temp, 0, read);
			}

			reader.close();
			fileInput.close();

			result = buffer.toString();

			if (result.length() != 5)
				throw new Exception("Bad BCKey");

		}
		catch (Exception e)
		{
			result = generateRandomKey();
			writeBckey(result);
		}

		return result;
	}

	public void writeBckey(String bckey)
	{
		String message = "writeBCKey: " + bckey;
		
		deleteBckey();
		try
		{
			FileOutputStream fileOutput = activity.openFileOutput("bckey", Context.MODE_PRIVATE);
			fileOutput.write(bckey.getBytes());
			fileOutput.flush();
			fileOutput.close();
		}
		catch (Exception e)
		{
			// Ignored: a missing or broken key is regenerated when it is read.
		}
	}

	public void deleteBckey()
	{
		activity.deleteFile("bckey");
	}

	/**
	 * Parsing runs on a new thread named "Controller", so the listener is called from that thread,
	 * not from the caller's thread.
	 */
	private void runInBackground(final String url)
	{
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run()
			{
				parseCachedFile(url);
			}
		});
		thread.setName("Controller");
		thread.start();
	}

	/**
	 * Parses the cached copy of url with rootHandler and calls onMessage(url) on success. Every
	 * failure, including failing to open the file, ends in onFailure(url, exception). The streams
	 * are closed on each path, and on a SAXException the cached file is also deleted so the
	 * malformed copy is removed from the cache.
	 */
	private void parseCachedFile(final String url)
	{
		try
		{
			XmlParser parser = new XmlParser();
			parser.setElementHandler(rootHandler);

			FileInputStream inputStream = ImageLoader.getInstance().openCachedFile(url);
			BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, 10240);
			InputStreamReader reader = new InputStreamReader(bufferedInputStream);

			try
			{
				parser.parse(reader);
			}
			catch (SAXException exception)
			{
				reader.close();
				bufferedInputStream.close();
				inputStream.close();
				ImageLoader.getInstance().deleteCachedFile(url);
				throw exception;
			}
			catch (Exception exception)
			{
				reader.close();
				bufferedInputStream.close();
				inputStream.close();
				throw exception;
			}

			reader.close();
			bufferedInputStream.close();
			inputStream.close();

			listener.onMessage(url);
		}
		catch (Exception exception)
		{
			listener.onFailure(url, exception);
		}
	}

	private boolean isCurrentRequest(String tag)
	{
		return currentRequestTag != null && currentRequestTag.equals(tag);
	}

	/**
	 * Same flow as requestWithActivity, but the request is built from a plain Context and
	 * addressed with setUrl.
	 */
	public ServerRequest requestWithContext(Context context, CallbackListener aListener, final String tag, final XmlElementHandler rootHandlerElement)
	{
		listener = aListener;
		rootHandler = rootHandlerElement;
		currentRequestTag = tag;

		ServerRequest request = new ServerRequest(context) {
			@Override
			protected void handleError(int code, String text)
			{
				if (code == 404)
				{
					listener.onFailure(tag, new FileNotFoundException());
				}
				else
				{
					super.handleError(code, text);
				}
			}

			@Override
			protected boolean handleException(Exception exception)
			{
				if (!super.handleException(exception))
				{
					listener.onFailure(tag, exception);
				}

				return true;
			}

			@SuppressWarnings("boxing")
			@Override
			protected void notifyStatus(int percentage)
			{
				if (isCurrentRequest(tag))
				{
					listener.onMessage(tag);
				}
			}
		};

		request.setUrl(tag);
		request.addResponseHandler(rootHandlerElement);
		request.setTimeout(timeoutMillis);
		request.execute();

		return request;
	}
	
	/**
	 * Replaces the "--release--" placeholder in the c2dm_sender_id resource with c2dm_platform,
	 * and returns the string unchanged when it has no placeholder.
	 */
	public String getC2dmSenderId(Context context)
	{
		String c2dmSenderId = context.getString(StringIds.c2dm_sender_id);
		c2dmSenderId = c2dmSenderId.contains("--release--") ?
				c2dmSenderId.replaceFirst("--release--", context.getString(StringIds.c2dm_platform)) : c2dmSenderId;
		
		return c2dmSenderId;
	}

	/**
	 * Replaces the first "--release--" in string with the platform resource; a null string throws
	 * at the contains check.
	 */
	public String resolvePlatform(Context context, String string)
    {
		if(string.contains("--release--"))
		{
			string = string.replaceFirst("--release--", context.getString(StringIds.platform));
        }
		return string;
    }

	@Override
	public void onFileProgress(String url, int currentProgress)
    {
    }

	/**
	 * Cache failures for any url go to the current listener as onFailure.
	 */
	@Override
	public void onFileCacheError(String url, Exception cause)
    {
		String message = "handleFileObjectCacheError " + url;

		listener.onFailure(url, cause);
    }

	/**
	 * Unlike the other request methods, this one neither updates currentRequestTag nor sets a
	 * timeout or special 404 handling. It addresses the request with setEndpoint and forwards
	 * every progress update to onMessage whatever the tag.
	 */
	public ServerRequest requestWithActivityNoRetry(Activity parent, CallbackListener aListener, final String tag, final XmlElementHandler rootHandlerElement)
    {
    	 	listener = aListener;
		rootHandler = rootHandlerElement;

		ServerRequest request = new ServerRequest(parent)
		{
			@Override
			protected boolean handleException(Exception exception)
			{
				if (!super.handleException(exception))
				{
					listener.onFailure(tag, exception);
				}

				return true;
			}

			@SuppressWarnings("boxing")
			@Override
			protected void notifyStatus(int percentage)
			{
				listener.onMessage(tag);
			}
		};

		request.setEndpoint(tag);
		request.addResponseHandler(rootHandlerElement);
		request.execute();

		return request;
    }
}
