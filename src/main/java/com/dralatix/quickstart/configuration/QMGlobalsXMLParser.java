/*
 * Sets up the app's XML configuration at startup. It picks a folder for the current snap event, or
 * a "Default/" folder under the event path when no event is set. It then copies bundled asset XML
 * files into place and hands them to the QMComponent, QMSnapEvent and QMSnapApp parsers in a fixed
 * order. XML_PATH is static state shared by the copy, parse and download methods;
 * initGeneralProperties or parseSnapEventApplicationXML must set it before the others read it.
 * getNewApplicationXMLViaWebservice downloads a replacement application.xml to a temporary file
 * and moves it over the live file only after it passes verification.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.text.TextUtils;

import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.SnapEvent;
import com.dralatix.tools.log.QL;
import com.dralatix.utility.IOUtility;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.webservice.MyDefaultHttpClient;
import com.dralatix.webservice.MyDefaultHttpPost;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AlgorithmParameters;
import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class QMGlobalsXMLParser {

	
	private static final String TAG = QMGlobalsXMLParser.class.getName();
	
	public static String APPLICATION_XML = "application.xml";
	/**
	 * Folder that holds application.xml. It stays empty until initGeneralProperties or
	 * parseSnapEventApplicationXML fills it. Callers append file names to it directly, so the
	 * folder string must end with a separator.
	 */
	private static String XML_PATH = "";
	
	
	/**
	 * Returns an empty string when no current event id is set. start treats that empty result as
	 * the signal to copy the bundled default application.xml.
	 */
	public static String getSnapEventXMLPath(){
		String snapEventAppId = MySnapEvent.getCurrentSnapEventId();
		String xmlFolder = "";
		if(!TextUtils.isEmpty(snapEventAppId)){
			xmlFolder = SnapEvent.getSnapPath(snapEventAppId);
		}
		return xmlFolder;
	}
	
	public static String getSnapEventXMLPathOrDefault(){
		String xmlFolder = getSnapEventXMLPath();
		if(TextUtils.isEmpty(xmlFolder)){
			xmlFolder = QMSnapEvent.getEventPath()+"Default/";
		}
		return xmlFolder;
	}
	
	
	/**
	 * The steps must run in this order: XML_PATH is resolved, then the folder is created, then
	 * components are parsed before the event's application.xml, and the Default/ copy happens
	 * before QMSnapApp parses. The method returns true only when every step completes. A missing
	 * file returns false without logging, while other IO errors are logged.
	 */
	public static boolean start(Context context){
		boolean started = false; 
		initGeneralProperties(context);
		try {
			File f = new File(XML_PATH);
			if(!f.exists()){
				f.mkdirs();
			}
			copyComponentXmlFromAsset(context);
			QMComponent.parse(context);
			
			// With no current event, XML_PATH is the Default/ folder, so the bundled
			// application.xml is copied there first.
			if(TextUtils.isEmpty(getSnapEventXMLPath())){
				copyDefaultXmlFromAsset(context);
			}
			QMSnapEvent.parse(context, XML_PATH+APPLICATION_XML);
            copySnapXmlFromAsset(context);
			QMSnapApp.parse(context);
			started = true;
		} catch (FileNotFoundException e) {
			//File does not exist
		} catch (IOException e) {
			QL.tag(TAG).e("Failed Parsing 'initialization xml'", e);
		}
		
		return started;
	}
	
	/**
	 * XML_PATH may point to an event-specific folder, while the database location is always the
	 * event path root.
	 */
	public static final void initGeneralProperties(Context context){
		
		Globals.CUSTOM.PACKAGE_NAME = context.getPackageName();
		
		Globals.CUSTOM.DB_LOCATION = QMSnapEvent.getEventPath();
		
		XML_PATH = getSnapEventXMLPathOrDefault();
	
	}
	
	/**
	 * Resolves XML_PATH on demand when start has not run. Any exception, including a missing file,
	 * makes the method return false.
	 */
	public static final boolean parseSnapEventApplicationXML(Context context){
		if(TextUtils.isEmpty(XML_PATH)){
			XML_PATH = getSnapEventXMLPathOrDefault();
		}
		boolean parsed = false;
		try {
			parsed = QMSnapEvent.parse(context, XML_PATH+APPLICATION_XML);
		} catch(Exception e) {
			//no xml found
		}
		return parsed;
	}
	
	/**
	 * Copies the application.xml file from the apk 'Assets' folder to the xml path.
	 * The file is only written if it doesn't exist yet, in debug mode, or if the asset version is newer.
	 * @param context
	 * @throws IOException
	 */
	private static final void copyDefaultXmlFromAsset(Context context) throws IOException{
		boolean isDebugMode = false;
		if(Globals.isRunningDebugMode(context)){
			isDebugMode = true;
		}
		InputStream in = context.getAssets().open(APPLICATION_XML);
		
		//Check new application.xml version against default applicaiton.xml version
		String applicationXMLFromAssetsContent = IOUtility.getStreamContents(context, in);
		float applicationXMLVersionFromAsset = QMSnapEvent.getVersion(applicationXMLFromAssetsContent);
		float currentVersionOfApplicationXML = QMSharedPreferenceUtility.getFloatSharedPreferences(context, "applicationXMLMostRecentVersion", 0f);
		// Example: an asset version of 2.1 against a stored 2.0 counts as new. When nothing is
		// stored, the default of 0 makes any positive asset version new.
		boolean isNewApplicationVersion = applicationXMLVersionFromAsset > currentVersionOfApplicationXML ? true : false;
		
		File check = new File(XML_PATH+APPLICATION_XML);
		if(!check.exists() || isDebugMode || isNewApplicationVersion){
			IOUtility.writeContentsToFile(XML_PATH+APPLICATION_XML, applicationXMLFromAssetsContent);
			// In debug mode the stored version is overwritten even when the asset is older, so the
			// stored value can move backwards.
			if(isNewApplicationVersion){
				QMSharedPreferenceUtility.putFloatSharedPreferences(context, "applicationXMLMostRecentVersion", applicationXMLVersionFromAsset);
			}else if(isDebugMode){
				QMSharedPreferenceUtility.putFloatSharedPreferences(context, "applicationXMLMostRecentVersion", applicationXMLVersionFromAsset);
			}
		}
		
		if(null != in){
			in.close();
		}
	}

    /**
     * Components.xml goes to the event path root, not to XML_PATH. It is rewritten on every debug
     * run and otherwise only when it is missing.
     */
    private static final void copyComponentXmlFromAsset(Context context) throws IOException{
        String path = QMSnapEvent.getEventPath();
        String file = "Components.xml";
        if(Globals.isRunningDebugMode(context) || !(new File(path+file)).exists()){
            InputStream in = context.getAssets().open(file);
            String contents = IOUtility.getStreamContents(context, in);
            IOUtility.writeContentsToFile(path+file, contents);
            in.close();
        }
    }
	
	/**
	 * Follows the same rule as the component copy, but the target is always the Default/ folder
	 * whatever the current event is. Outside debug mode an existing file there is kept.
	 */
	private static final void copySnapXmlFromAsset(Context context) throws IOException {
		String path = getSnapXmlPath();
		String file = "application.xml";
		if(Globals.isRunningDebugMode(context) || !(new File(path+file)).exists()){
			InputStream in = context.getAssets().open(file);
			String contents = IOUtility.getStreamContents(context, in);
			IOUtility.writeContentsToFile(path+file, contents);
			in.close();
		}
	}

	public static final String getSnapXmlPath() {
		String file = QMSnapEvent.getEventPath()+"Default/";
		return file;
	}
	
	// Encrypts the file at xmlpath and writes the result to XML_PATH
	private static final void encrypt(String xmlpath){
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
			KeySpec spec = new PBEKeySpec("ENCRYPTION_PASSWORD".toCharArray(), SecureRandom.getSeed(8), 1024, 128);
			SecretKey tmp = factory.generateSecret(spec);
			SecretKey secret = new SecretKeySpec(tmp.getEncoded(), "AES");
	
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secret);
			AlgorithmParameters params = cipher.getParameters();
			params.getParameterSpec(IvParameterSpec.class).getIV();
	
			InputStream in = new FileInputStream(xmlpath);
			String encryptToPath = XML_PATH;
			CipherOutputStream out = new CipherOutputStream(new FileOutputStream(encryptToPath), cipher);
	
			byte[] buf = new byte[1024];
			int read = 0;
			while ((read = in.read(buf)) > 0) {
				out.write(buf, 0, read);
			}
			out.flush();
			out.close();
			in.close();
		} catch (Exception e) {
			QL.tag(TAG).e("Failed Parsing 'application.xml'", e);
		}
	} 
	private static final void decrypt(){
	}

    /**
     * Returns false at once when the device is offline. The body is unzipped only when the
     * content-type equals application/x-zip-compressed, ignoring case; otherwise it is read as
     * plain text.
     */
    public static boolean getNewApplicationXMLViaWebservice(final Context context, final String path){
			if(!Globals.isOnline(context)){
				return false;
			}
			// Generates a HTTPPost object
			final HttpPost request = MyDefaultHttpPost.getMyDefaultHttpPost(path);
			request.setHeader("User-Agent","Android");
			InputStream in = null;
			boolean result = false;
			try{
				// Calls HttpClient to open the httpRequest
				DefaultHttpClient  httpClient = MyDefaultHttpClient.getMyDefaultHttpClient();
				HttpResponse response = httpClient.execute(request);
				HttpEntity entity = response.getEntity();
				in = entity.getContent();
                String streamContents;
                Header contentType = response.getFirstHeader("content-type");
                if(contentType != null && contentType.getValue().equalsIgnoreCase("application/x-zip-compressed")){
                    streamContents = IOUtility.uncompressStreamContents(context,in);
                }else{
                    streamContents = IOUtility.getStreamContents(context,in);
                }
				in.close();
				in = null;

                // Writing to a .tmp file next to the live one keeps the current application.xml
                // untouched until the download is verified.
                File tempFile = new File(XML_PATH+APPLICATION_XML+".tmp");
                File actualFile = new File(XML_PATH+APPLICATION_XML);
				IOUtility.writeContentsToFile(tempFile.getAbsolutePath(),streamContents);

				// The key is captured before verification so that the key present afterwards can
				// be compared with it.
				String currentAppKey = QMSnapEvent.APPLICATION.APP_KEY;
				boolean verificationResult = QMSnapEvent.parseVerification(tempFile.getAbsolutePath());

				// the download is accepted if it verifies and either no application key was set
				// before or the application key is unchanged
				if(verificationResult && (TextUtils.isEmpty(currentAppKey) || QMSnapEvent.APPLICATION.APP_KEY.equals(currentAppKey))) {
					tempFile.renameTo(actualFile);
					result = true;
				} else {
					QL.tag(TAG).e("Invalid application xml from download");
					// A rejected download is removed so that no stale .tmp file remains.
					tempFile.delete();
				}
			}catch (IOException e) {
				QL.tag(TAG).e("Failed Parsing 'application.xml'", e);
			}finally{
				// Closes the stream only if an exception left it open. After a normal close, in is
				// set to null so it is not closed twice.
				try{if (in!= null) in.close();}catch(IOException ee){}
			}
			return result;
		}

	
	
	
}
