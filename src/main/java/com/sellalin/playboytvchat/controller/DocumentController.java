/*
 * Fetches backend XML documents through a request object, or parses a cached file on a background
 * thread once the image cache reports it stored, and reports success or failure to one shared
 * callback listener. fetchDocument stores the listener, root handler and current url, which the
 * request and cache callbacks read later, so a newer fetch replaces what older ones report to. The
 * same object builds the backend base url from string resources, the device language and a
 * persisted five-character key. setActivity must be called before any method that reads resources,
 * files or telephony state.
 */
package com.sellalin.playboytvchat.controller;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import app.xml.XmlElementHandler;
import app.xml.XmlParser;

import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.request.SimpleRequest;
import com.sellalin.xpandedlibrary.StringIds;

import app.cache.ImageLoadListener;
import app.cache.ImageLoader;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.ProtocolException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.xml.sax.SAXException;

/**
 * 
 * The DocumentController fetches XML documents from the backend and parses them with a root element handler.
 * 
 */
public class DocumentController implements ImageLoadListener {
 /**
  * Created lazily by getInstance; newInstance returns separate objects that hold their own
  * listener, handler and url.
  */
 private static DocumentController instance = null;
 private static final SecureRandom RANDOM = new SecureRandom();

 private CallbackListener resultListener = null;
 private XmlElementHandler rootTask = null;
 /**
  * Url of the latest fetch; request status callbacks for any other url are dropped.
  */
 private String currentUrl = null;
 private Activity activity;

 private DocumentController() {
 }

 /**
  * Singleton accessor for the controller.
  *
  */
 public static DocumentController getInstance() {
  if (instance == null) {
   instance = new DocumentController();
  }
  return instance;
 } // getInstance()

 public static DocumentController newInstance() {
  DocumentController example = new DocumentController();
  return example;
 }

 /**
  * Parsing runs off the calling thread, on a thread named "Controller", so listener callbacks from
  * a cached load arrive on that thread.
  */
 private void loadInBackground(final String url) {
  new Thread(new Runnable() {
   public void run() {
    loadDocument(url);
   }
  }, "Controller").start();
 } // loadInBackground()

 /**
  * Parses the cached file for the url with the root task and reports the
  * result to the listener. A file that fails to parse is removed from the cache.
  *
  */
 private void loadDocument(final String url) {
  try {
   XmlParser docParser = new XmlParser(); // Create the document parser
   docParser.setElementHandler(rootTask); // Set the parser's root elementhandler task
   FileInputStream is = ImageLoader.getInstance().openCachedFile(url);
   BufferedInputStream bis = new BufferedInputStream(is, 10240);
   InputStreamReader reader = new InputStreamReader(bis); // Get a stream reader
   try {
    docParser.parse(reader); // Tell the document parser to parse the file
   } catch ( SAXException e) {
    reader.close(); reader = null;
    bis.close(); bis = null;
    is.close(); is = null;
    ImageLoader.getInstance().removeCachedFile(url);
    throw e;
   } catch (Exception e) {
    reader.close(); reader = null;
    bis.close(); bis = null;
    is.close(); is = null;
    throw e;
   }
   // Reached only after a clean parse; onMessage follows once the streams are closed.
   reader.close(); reader = null;
   bis.close(); bis = null;
   is.close(); is = null;
   resultListener.onMessage(url);

  } catch (Exception e) {
   resultListener.onFailure(url, e);
  }

 } // loadDocument()

 /**
  * The FileObjectCache callback
  */
 @Override
 public void onFileCached(String cachedUrl) {
  // The cache calls back once the file is stored, and loading continues in the background.
  loadInBackground(cachedUrl);
 }

 private boolean isCurrentUrl(String implicitUrl) {
  if ((currentUrl != null) && (currentUrl.equals(implicitUrl))) {
   return true;
  }
  return false;
 }
 /**
  * The FileObjectCache callback
  */
 @Override
 public void onFileCacheError(String callUrl, Exception error) {
  // Cache errors go to the listener without the current-url check.
  resultListener.onFailure(callUrl,error);
 }

 
 @Override
 public void onProgress(String callUrl, int bytesReadTotal) {
	 }
 
 
 /**
  * Fetches the document from the supplied url, and runs the rootTask
  * to parse the ensuing XML tree.
  *
  */

 public SimpleRequest fetchDocument(Context caller, CallbackListener callback, final String url, XmlElementHandler rootTask) {
  resultListener = callback;
  this.rootTask = rootTask;
  this.currentUrl = url;

  SimpleRequest request = new SimpleRequest(caller) {
   @Override
   protected void notifyStatus(int status) {
    // Only the latest fetched url reaches the listener, so an older request that finishes late is
    // ignored.
    if (DocumentController.this.isCurrentUrl(url)) {
     // A server error id of AUTHORISATION_REQUIRED, in any case, becomes an
     // AuthenticationException failure; every other status counts as success.
     if ((errorId != null) && (errorId.equalsIgnoreCase("AUTHORISATION_REQUIRED"))) {
      resultListener.onFailure(url, new AuthenticationException());
     } else {
      resultListener.onMessage(url);
     }
    } // if (isCurrentUrl(url))
   } // notifyStatus()

   @Override
   protected void notifyError(Exception error) {
    // A refused redirect is reported against the request's own url rather than the one passed in;
    // errors skip the current-url check.
    if ((error instanceof ProtocolException) &&
      (error.getMessage().equalsIgnoreCase("Redirect not supported"))) {
     resultListener.onFailure(getRequestUrl(),error);
    } else {
     resultListener.onFailure(url,error);
    }
   }
  };

  request.setFullUrl(url);
  request.setRootHandler(rootTask);
  request.execute();

  return request;
 } // fetchDocument()

 public void setActivity(Activity activity) {
  this.activity = activity;
 }

 public String baseUrl() {
   String baseUrl = activity.getString(StringIds.base_url);

  String url = baseUrl;

  // Each placeholder is replaced at its first occurrence only; replaceFirst treats the pattern as
  // a regular expression and the replacement as a replacement string, so a '$' or '\' in a
  // substituted value has special meaning.
  url = url.replaceFirst("--release--", activity.getString(StringIds.platform));
  url = url.replaceFirst("--language--", getLanguageCode());
  url = url.replaceFirst("--family--", activity.getString(StringIds.family));

  url = url.replaceFirst("--bckey--", getBckey());
  url = url.replaceFirst("--versioncode--", activity.getString(StringIds.version_code));
  return url;
 }

 public String getCountryCode() {
  TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
  // Falls back from SIM country to network country to locale country, returning the first
  // non-empty one upper-cased, or "ZZ" when all are empty.
  String countryCode = tm.getSimCountryIso();
  if ((countryCode != null) && (countryCode.length() > 0)) {
   return countryCode.toUpperCase();
  }

  countryCode = tm.getNetworkCountryIso();
  if ((countryCode != null) && (countryCode.length() > 0)) {
   return countryCode.toUpperCase();
  }

  countryCode = activity.getResources().getConfiguration().locale.getCountry();
  if ((countryCode != null) && (countryCode.length() > 0)) {
   return countryCode.toUpperCase();
  }
  return "ZZ";
 }

 public String getBckey() {

  // A login token, when present, is used in place of the stored key.
  if (ApplicationModel.getInstance().getLoginModel() != null) {
   if (ApplicationModel.getInstance().getLoginModel().hasLoginToken()) {
    return ApplicationModel.getInstance().getLoginModel().getLoginToken();
   }
  }

  String existingBckey = new String();

  try {
   FileInputStream fis = activity.openFileInput("bckey");
   InputStreamReader isr = new InputStreamReader(fis);
   // Reads the whole "bckey" file in chunks of up to 18 characters.
   char[] inputBuffer = new char[18];
   int charRead;

   StringBuffer readstring = new StringBuffer();
   while ((charRead = isr.read(inputBuffer)) != -1) {
    readstring.append(inputBuffer, 0, charRead);
   }
   isr.close();
   fis.close();

   existingBckey = readstring.toString();
   // Anything but exactly 5 characters counts as bad; that, a missing file or a read error
   // produces a new random key, which is then saved.
   if (existingBckey.length() != 5) {
    throw new Exception("Bad BCKey");
   }
  } catch (Exception e) {
   existingBckey = randomString();
   saveBckey(existingBckey);
  }
  return existingBckey;
 }  // getBckey()


 public void clearBckey(){
  activity.deleteFile("bckey");
 }

 public void saveBckey(String newBckey){
  String message = "writeBCKey: "+newBckey;
  // The old file is deleted first, and write errors are swallowed, so a failed write leaves no
  // file and the next getBckey creates a new key.
  clearBckey();
  try {
   FileOutputStream fos = activity.openFileOutput("bckey", Context.MODE_PRIVATE);
   fos.write(newBckey.getBytes());
   fos.flush();
   fos.close();
  } catch (Exception e) {
  }
 }  // saveBckey()

 public static String randomString() {
  StringBuffer randBuf = new StringBuffer();
  // Each of the 5 characters draws 0 to 35: 0 to 25 map to 'a' to 'z' (3 gives 100, 'd') and 26 to
  // 35 map to '0' to '9' (30 gives 30-26+48=52, '4').
  for (int i = 0, rnd = 0; i < 5; i++) {
   rnd = RANDOM.nextInt(36);
   if (rnd < 26) rnd += 97;
   else rnd = rnd - 26 + 48;
   randBuf.append((char) rnd);
  }
  return randBuf.toString();
 }

 public String getLanguageOrDefault() {
  String language = Locale.getDefault().getLanguage();
  // An empty language becomes "en"; any other value is returned as is.
  if ((language != null) && (language.length() == 0)) language = "en";

  return language;
 }

 public String getLanguageCode() {
  String deviceLanguage = Locale.getDefault().getLanguage();
  // Language codes longer than two letters are cut to their first two, e.g. "fil" becomes "fi".
  if (deviceLanguage.length() > 2) {
   deviceLanguage = deviceLanguage.substring(0, 2);
  }
  String supportedLanguages = activity.getString(StringIds.supported_languages);
  // The supported list is split on commas without trimming, so entries must carry no spaces; an
  // unsupported language falls back to the language resource.
  List<String> languages = Arrays.asList(supportedLanguages.split(","));
  if (languages.contains(deviceLanguage)) return deviceLanguage;
  else return activity.getString(StringIds.language);
 }
}
