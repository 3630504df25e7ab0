package com.dralatix.webservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.tools.log.QL;
import com.dralatix.webservice.module.WebServiceModule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Sends a module's request and reports the outcome to a WebServiceCallback.
 *
 * A module request runs on a worker thread: module.getRequestParams(type) gives the request, the
 * result object goes to module.handleResponse with this service's Bundle, and then
 * webServiceCalbackWithJson and webServiceCallback get the result, the records and the same
 * Bundle on the main thread. Any failure goes to webServiceFail on the main thread. A cacheable
 * request that cannot reach the server is stored in the WebServiceCacheManager, to be sent again by
 * WebserviceCacheConnectivityReceiver, and its fail Bundle carries isCaching=true.
 *
 * This base class sends the request's raw body; JSONRPCWebService sends JSON-RPC.
 */
public class WebService {

    private static final ExecutorService ASYNC_EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Requests sent through requestSyncrhonously run one at a time, in the order they were made;
     * the caller waits until its request has been answered and handled.
     */
    private static final ExecutorService SERIAL_EXECUTOR = Executors.newSingleThreadExecutor();

    protected WebServiceCallback mCallback;
    /**
     * Handed to the module and to every callback; never null.
     */
    protected Bundle mExtras;
    private Handler mMainHandler;

    public WebService(WebServiceCallback callback, Bundle extras) {
        mCallback = callback;
        mExtras = (extras != null) ? extras : new Bundle();
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public void requestAsynchronously(int type, WebServiceModule module, boolean cacheable) {
        requestAsynchronously(type, module, cacheable, null);
    }

    /**
     * @param failMessage the text webServiceFail gets when the server cannot be reached; null
     *                    gives the transport error's own text
     */
    public void requestAsynchronously(final int type, final WebServiceModule module, final boolean cacheable, final String failMessage) {
        ASYNC_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                request(type, module, cacheable, failMessage);
            }
        });
    }

    public void requestSyncrhonously(final int type, final WebServiceModule module, final boolean cacheable) {
        Future<?> done = SERIAL_EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                request(type, module, cacheable, null);
            }
        });
        try {
            done.get();
            // The callback runs on the main thread. A caller on another thread, such as a list's
            // loader, waits for it too, so that what the callback stores is there to be read.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                FutureTask<Void> handled = new FutureTask<Void>(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, null);
                mMainHandler.post(handled);
                handled.get();
            }
        } catch (InterruptedException | ExecutionException e) {
            QL.with(this).e("Web service call interrupted", e);
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            } else {
                fail(e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
            }
        }
    }

    /**
     * A plain POST of body to url. The response goes to webServiceResponse on the worker thread,
     * so the callback can read the body there; a transport failure goes to webServiceFail.
     */
    public void requestAsynchronously(final String url, final String body) {
        ASYNC_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mCallback.webServiceResponse(post(url, body));
                } catch (IOException | IllegalStateException e) {
                    // an IllegalStateException is HttpClient's answer to a URL without a host
                    QL.with(this).e("Could not post to " + url, e);
                    fail(e.getMessage());
                }
            }
        });
    }

    /**
     * Sends a raw request body on the calling thread and reports to the callback on that thread:
     * a 200 reply gives webServiceCallback(null, bundle), anything else webServiceFail.
     */
    public void invoke(String url, String method, int type, String request) {
        try {
            HttpResponse response = post(url, request);
            EntityUtils.consume(response.getEntity());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                mCallback.webServiceCallback(null, mExtras);
            } else {
                mCallback.webServiceFail(response.getStatusLine().toString(), mExtras);
            }
        } catch (IOException e) {
            QL.with(this).e("Web service call failed: " + method, e);
            mCallback.webServiceFail(e.getMessage(), mExtras);
        }
    }

    /**
     * Lets a subclass change the POST before it is sent, e.g. add headers.
     */
    protected HttpPost getHttpPost(HttpPost request) {
        return request;
    }

    protected HttpResponse post(String url, String body) throws IOException {
        HttpPost request = getHttpPost(MyDefaultHttpPost.getMyDefaultHttpPost(url));
        if (!TextUtils.isEmpty(body)) {
            request.setEntity(new StringEntity(body, HTTP.UTF_8));
        }
        return MyDefaultHttpClient.getMyDefaultHttpClient().execute(request);
    }

    /**
     * Sends the request and returns its result object: here the reply to the raw body, read as
     * JSON.
     */
    protected JSONObject send(WebServiceModule.RequestBundle request) throws Exception {
        HttpResponse response = post(request.getUrl(), request.getRequest());
        return new JSONObject(EntityUtils.toString(response.getEntity(), HTTP.UTF_8));
    }

    private void request(int type, WebServiceModule module, boolean cacheable, String failMessage) {
        // PRIORITY_LOW..PRIORITY_HIGH run one step below, at or above normal thread priority.
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY - WebServiceModule.PRIORITY_MEDIUM + module.getPriority());
        WebServiceModule.RequestBundle request = module.getRequestParams(type);
        if (request == null) {
            fail("No request for method type " + type);
            return;
        }
        try {
            final JSONObject result = send(request);
            final ArrayList<? extends ActiveRecord> records = module.handleResponse(type, result, mExtras);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.webServiceCalbackWithJson(result, mExtras);
                    mCallback.webServiceCallback(records, mExtras);
                }
            });
        } catch (Exception e) {
            QL.with(this).e("Web service call failed: " + request.getMethod(), e);
            String message = e.getMessage();
            Bundle extras = mExtras;
            if (e instanceof IOException || e.getCause() instanceof IOException) {
                if (failMessage != null) {
                    message = failMessage;
                }
                if (cacheable && !TextUtils.isEmpty(Globals.CUSTOM.DB_LOCATION)) {
                    WebServiceCacheManager.getWebServiceCacheManager().addCache(request);
                    extras = new Bundle(mExtras);
                    extras.putBoolean(QMBundleKeys.IS_CACHING, true);
                }
            }
            fail(message, extras);
        }
    }

    private void fail(final String message) {
        fail(message, mExtras);
    }

    private void fail(final String message, final Bundle extras) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.webServiceFail(message, extras);
            }
        });
    }
}
