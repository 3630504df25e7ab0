/*
 * Runs upload on a background thread, parses the reply as JSON and takes its "url" string. Any IO
 * or JSON failure is logged and yields null, so onPostExecute on the main thread reports a
 * failure; a non-empty url is passed on before success is reported. The static upload method is
 * also called by the gallery photo upload, and it builds the whole request body in memory before
 * sending.
 */
package com.dralatix.conference.settings;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dralatix.tools.log.QL;
import com.dralatix.webservice.MyDefaultHttpClient;
import com.dralatix.webservice.MyDefaultHttpPost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the profile photo: a multipart/form-data POST of the given fields and the JPEG (part
 * "photo") to the upload URL. The reply {"url": ..} is the photo's new address; it goes to
 * onPhotoNewUrlRetrieved before onPhotoUploadComplete(true).
 */
public class PhotoUploadAsyncTask extends AsyncTask<String, Void, String> {

    public interface PhotoUploadListener {
        public void onPhotoUploadComplete(boolean isSuccess);

        public void onPhotoNewUrlRetrieved(String newUrl);
    }

    private Context mContext;
    private PhotoUploadListener mListener;
    private byte[] mPhoto;
    private String mUrl;
    private Map<String, String> mArgs;

    public PhotoUploadAsyncTask(Context context, PhotoUploadListener listener, byte[] photo, String url, Map<String, String> args) {
        mContext = context;
        mListener = listener;
        mPhoto = photo;
        mUrl = url;
        mArgs = args;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // A 200 reply that is not JSON, or that has no "url" key, throws JSONException and
            // counts as a failure.
            return new JSONObject(upload(mUrl, mArgs, mPhoto)).getString("url");
        } catch (IOException e) {
            QL.with(this).e("Photo upload failed: " + e.getMessage(), e);
        } catch (JSONException e) {
            QL.with(this).e("Photo upload gave no url: " + e.getMessage(), e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String newUrl) {
        if (mListener != null) {
            // An empty url counts as failure too: "" gives no new-url call and
            // onPhotoUploadComplete(false).
            if (!TextUtils.isEmpty(newUrl)) {
                mListener.onPhotoNewUrlRetrieved(newUrl);
            }
            mListener.onPhotoUploadComplete(!TextUtils.isEmpty(newUrl));
        }
    }

    /**
     * POSTs the fields and the JPEG as multipart/form-data and returns the body of a 200 reply;
     * any other status is thrown as an IOException.
     */
    public static String upload(String url, Map<String, String> fields, byte[] jpeg) throws IOException {
        // A random UUID serves as the boundary, so it is very unlikely to appear inside the field
        // values or the JPEG bytes.
        String boundary = UUID.randomUUID().toString();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Each field becomes one part: the boundary line, its Content-Disposition header, a blank
        // line, the value and a CRLF. A null value is sent as an empty part. Example: caption "Hi"
        // adds --B, CRLF, the name="caption" header, two CRLFs, Hi and a CRLF.
        for (Map.Entry<String, String> field : fields.entrySet()) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n").getBytes(HTTP.UTF_8));
            body.write((field.getValue() == null ? "" : field.getValue()).getBytes(HTTP.UTF_8));
            body.write("\r\n".getBytes(HTTP.UTF_8));
        }
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"photo.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\n").getBytes(HTTP.UTF_8));
        body.write(jpeg);
        // The leading CRLF ends the JPEG part; the boundary followed by "--" closes the body.
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(HTTP.UTF_8));

        HttpPost post = MyDefaultHttpPost.getMyDefaultHttpPost(url);
        ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
        entity.setContentType("multipart/form-data; boundary=" + boundary);
        post.setEntity(entity);
        HttpResponse response = MyDefaultHttpClient.getMyDefaultHttpClient().execute(post);
        // The body is read before the status check; on a non-200 status it is discarded, and only
        // the status line goes into the IOException.
        String reply = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            throw new IOException("Upload to " + url + " gave " + response.getStatusLine());
        }
        return reply;
    }
}
