/*
 * Downloads a map image, measures it, and writes an HTML page that shows the image scaled to the
 * screen width, with one clickable rectangle for each landmark that has both a table reference and
 * a table id. downloadInteractiveMap takes the HTML and image paths from the Map and then starts
 * DownloadMapToFile on a background thread. That task reads a raw HTML template, saves the image
 * over HTTP and scales it, then appends the img and area markup and writes the result to the HTML
 * path. The outer object and the task share the paths, the File handles and the image and scaled
 * sizes. The outcome reaches the caller as a Message sent to the constructor's Handler, and the
 * global new-map flag is set from it so that a failed run forces a download next time.
 */
package com.dralatix.conference.map;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Landmark;
import com.dralatix.quickstart.model.Map;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.webservice.MyDefaultHttpClient;
import com.dralatix.webservice.MyDefaultHttpPost;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public class InteractiveMapDownloader {


	/**
	 * These are the starting image sizes, used as the scaled size until a downloaded image is
	 * measured; doInBackground overwrites both with the real bounds.
	 */
	private int mapImageSizeX = 819;
	private int mapImageSizeY = 662;
	/**
	 * This is the size the img tag is drawn at, and landmark coordinates are mapped into this
	 * space; it is worked out again from the window width on each download.
	 */
	private int mapScaledSizeWidth = mapImageSizeX;
	private int mapScaledSizeHeight = mapImageSizeY;

	private Context ctx;
	private String pathFile = "";
	private String pathImage = "";
	private String mapFileName = "map%s.html";
	private String mapImageName = "imageMap%s.png";
	private File myFile = null;
	private File myImage = null;

	/**
	 * These are the Message.what codes sent to resultHandler: success or failure after a run, and
	 * a progress update whose value goes in obj.
	 */
	public static final int HANLDER_DOWNLOAD_SUCCESS = 3;
	public static final int HANLDER_DOWNLOAD_FAILED = 4;
	public static final int HANLDER_DOWNLOAD_PROGRESS_UPDATE = 5;
	private Handler resultHandler;


	public InteractiveMapDownloader(Context ctx, Handler handler){
		this.ctx = ctx;
		this.resultHandler = handler;
	}

	/**
	 * myImage stays null until this runs, so shouldDownloadMap cannot check the image file before
	 * it. Each call starts a new task, and tasks that overlap share these fields.
	 */
	public void downloadInteractiveMap(Map map){
		pathFile = map.getMapHTMLFilePathName(ctx);
		pathImage = map.getMapImageFilePathName(ctx);
		myFile = new File(pathFile);
		myImage = new File(pathImage);
		DownloadMapToFile downloadMapAsyncTask = new DownloadMapToFile();
		downloadMapAsyncTask.execute(map);
	}

	/**
	 * Should download if the device is online and the map image has been updated or it does not exist.
	 * @return shouldDownloadMap?
	 */
	public boolean shouldDownloadMap(){
		// Before downloadInteractiveMap runs, myImage is null, so only the global flag can make
		// this true.
		return ((myImage != null && myImage.exists() == false)||Globals.CUSTOM.INTERACTIVE_MAP_DOWNLOAD_NEW_IND) && Globals.isOnline(ctx);
	}


	/**
	 * A true result means the HTML was written or no download was needed; a false result means the
	 * device was offline or a step failed.
	 */
	private class DownloadMapToFile extends AsyncTask<Map, Integer, Boolean> {

		private boolean htmlWritten = false;

		@Override
		protected Boolean doInBackground(Map... params) {
			Map qMap = params[0];
			mapScaledSizeWidth  = mapImageSizeX;
			mapScaledSizeHeight = mapImageSizeY;
			boolean succeeded = true;
			mapScaledSizeWidth  = mapImageSizeX;
			mapScaledSizeHeight = mapImageSizeY;

			// When offline, the run ends as failed, so onPostExecute sets the new-map flag and the
			// next online run downloads again.
			if(!Globals.isOnline(ctx)){
				qMap.invalidate();
				return false;
			}

			if(shouldDownloadMap()){
				String mapRawData = readMapHTMLTemplate(ctx);

				// saveImage deletes any older image first, so a failure here leaves no image file
				// and the run reports failure.
				succeeded = saveImage(qMap.getString("imageURL"));
				if(!succeeded){
					qMap.invalidate();
					return succeeded;
				}

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// This reads only the bounds, without loading pixels. A zero or negative width or
				// height below counts as a failed download.
				BitmapFactory.decodeFile(pathImage, options);
				mapImageSizeX = options.outWidth;
				mapImageSizeY = options.outHeight;
				if(mapImageSizeX<=0||mapImageSizeY<=0){
					qMap.invalidate();
					return false;
				}
				// Integer ratio: a 1600 px image on a 480 px window gives 3, so the map is drawn
				// at 1.5 window widths (720). A 400 px image gives 0, so it is drawn at the window
				// width (480).
				int mapLargeToScreenRatio = mapImageSizeX/ActivityUtility.getWindowWidth((Activity)ctx);

				if(mapLargeToScreenRatio>1){
					mapScaledSizeWidth  = (int) (ActivityUtility.getWindowWidth((Activity) ctx) * 1.5);
				}else{
					mapScaledSizeWidth  = ActivityUtility.getWindowWidth((Activity) ctx);
				}
				int factor = 1;
				// Example: 1600x1200 drawn at 720 takes the else branch, so factor = 72000/1600 =
				// 45 and height = 1200*45/100 = 540. Example: 400x300 drawn at 480 takes this
				// branch, so factor = 40000/480 = 83 and height = 30000/83 = 361.
				if(mapImageSizeX < mapScaledSizeWidth){
					//map is smaller than the screen so the screen factor would be structured as mapScaledSizeWidth/100
					factor = (mapImageSizeX*100)/mapScaledSizeWidth;
					// This guards the division below; factor is 0 only when the image is less than
					// 1% of the scaled width.
					if(factor==0){
						factor=1;
					}
					mapScaledSizeHeight = (mapImageSizeY * 100)/factor;
				}else{
					//map is larger than the screen so the screen factor would be mapImageSizeX/100
					factor = (mapScaledSizeWidth*100)/mapImageSizeX;
					mapScaledSizeHeight = (mapImageSizeY*factor)/100;
				}
				// The img tag points at the local image file and uses the image map named Map; the
				// areas added below belong to it, and the closing tags come after the loop.
				mapRawData += "\n<img src=\""+ pathImage +"\" border=\"0\" width=\""+mapScaledSizeWidth+"\" height=\""+mapScaledSizeHeight+ "\" usemap=\"#Map\" /> \n" +
						" <map name=\"Map\" id=\"Map\"> \n";

				Cursor landmarkCursor = Landmark.getLandmarkByMapId(qMap.getString("mapId"));
				ArrayList<Landmark>  landmarkList = Landmark.getLandmarks(landmarkCursor);
				String referenceId = null;
				String tableReference;
				String tableId;
				Iterator<Landmark> iterator = landmarkList.iterator();
				while (iterator.hasNext()) {
					Landmark e = iterator.next();
					tableReference = e.getString("tableReference");
					tableId = e.getString("tableId");
					// A landmark that lacks a table reference or a table id gets no clickable
					// area.
					if (!TextUtils.isEmpty(tableReference) && !TextUtils.isEmpty(tableId)) {
						referenceId = e.getLandmarkMapReferenceId();
						// Each landmark circle becomes its bounding square, mapped from image
						// pixels to scaled pixels. For example, x=800, y=600, radius=20 on a
						// 1600x1200 image drawn at 720x540 gives coords 351,261,369,279.
						int landmark_left = ((e.getInt("x") - e.getInt("radius")) * mapScaledSizeWidth) / mapImageSizeX;
						int landmark_top = ((e.getInt("y") - e.getInt("radius")) * mapScaledSizeHeight) / mapImageSizeY;
						int landmark_right = ((e.getInt("x") + e.getInt("radius")) * mapScaledSizeWidth) / mapImageSizeX;
						int landmark_bottom = ((e.getInt("y") + e.getInt("radius")) * mapScaledSizeHeight) / mapImageSizeY;
						mapRawData = mapRawData + "<area id=\"" + referenceId
								+ "\" shape=\"rect\" coords=\""
								+ landmark_left + "," + landmark_top + "," + landmark_right + "," + landmark_bottom +"\"" +
								" href=\"http://" + referenceId + "\" alt=\"" + e.getInt("radius") + "\" />\n";
					}
				}
				mapRawData = mapRawData + "</map> \n </body> \n </html> \n";
				writeMapHTMLToFile(mapRawData);
				// Only writeMapHTMLToFile sets htmlWritten, and only after a complete write, so an
				// IOException there makes the run fail.
				succeeded = htmlWritten;
				landmarkCursor.close();
			} else {
				// This branch runs when no download is needed; a missing image then only shows the
				// no-internet toast.
				if(!myImage.exists()) {
					qMap.invalidate();
					ActivityUtility.showMissingInternetToast(ctx);
					return true;  // Return true to prevent a message from telling the user the download failed.
				}
			}
			// Every return path in this method invalidates the Map before it returns.
			qMap.invalidate();
			return succeeded;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Success clears the global new-map flag and failure sets it, so after a failure
			// shouldDownloadMap forces a download on the next attempt.
			Globals.CUSTOM.INTERACTIVE_MAP_DOWNLOAD_NEW_IND = !result;
			Message msg = new Message();
			if(result){
				msg.what = HANLDER_DOWNLOAD_SUCCESS;
			}else{
				msg.what = HANLDER_DOWNLOAD_FAILED;
			}
			// This runs on the UI thread, and the Handler gets exactly one SUCCESS or FAILED
			// message per task.
			resultHandler.sendMessage(msg);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			Message progressUpdateMsg = new Message();
			progressUpdateMsg.what = HANLDER_DOWNLOAD_PROGRESS_UPDATE;
			progressUpdateMsg.obj = values[0];
			resultHandler.sendMessage(progressUpdateMsg);
		}

		/**
		 * Reads the raw map template line by line and ends each line with a newline; if reading
		 * fails, whatever was read up to that point is returned.
		 */
		private String readMapHTMLTemplate(Context context) {
			InputStream inputStream =  ctx.getResources().openRawResource(R.raw.map);
			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream) );
			String line;
			String templateHtml="";
			try {
				while (( line = in.readLine()) != null) templateHtml += line + "\n";
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return templateHtml;
		}

		public void writeMapHTMLToFile(String text) {
			//write html to file
			if(myFile.exists()){
				myFile.delete();
				myFile = new File(pathFile);
			}
			try {
				myFile.createNewFile();
				FileWriter file = new FileWriter(myFile);
				BufferedWriter out = new BufferedWriter(file);
				try {
					out.write(text);
				} finally {
					out.close();
				}
				// reset the map download new ind
				Globals.CUSTOM.INTERACTIVE_MAP_DOWNLOAD_NEW_IND=false;
				// htmlWritten becomes true only after the writer has closed without an exception.
				htmlWritten = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Fetches the URL with the shared HTTP client and streams the response body into
		 * pathImage; it returns true only when the whole body has been written.
		 */
		private boolean saveImage(String myUrl){

			boolean retVal = false;
			OutputStream outputStream = null;
			try {
				// Deleting first means a failed fetch leaves no old image behind, so
				// shouldDownloadMap sees the image as missing next time.
				if(myImage.exists()){
					myImage.delete();
					myImage = new File(pathImage);
				}
				if(android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.GINGERBREAD) {
					if(myUrl.startsWith("https")) {
						myUrl = myUrl.replace("https","http");
					}
				}
				HttpClient myDefaultHttpClient = MyDefaultHttpClient.getMyDefaultHttpClient();
				HttpUriRequest myDefaultHttpPost = MyDefaultHttpPost.getMyDefaultHttpPost(myUrl);
				HttpResponse httpResponse = myDefaultHttpClient.execute(myDefaultHttpPost);
				httpResponse.getEntity().getContentLength();
				outputStream = new FileOutputStream(pathImage);
				httpResponse.getEntity().writeTo(outputStream);
				outputStream.close();
				retVal = true;
			} catch (Exception e) {
				e.printStackTrace();
				if(outputStream!=null){
					try {
						outputStream.close();
					} catch (Exception esw) {
					}
				}
				File file = new File(pathImage);
				file.delete();
				retVal = false;
			}
			return retVal;
		}
	}
}
