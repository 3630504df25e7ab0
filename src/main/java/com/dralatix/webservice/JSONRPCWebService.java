package com.dralatix.webservice;

import android.os.Bundle;

import com.dralatix.quickstart.jsonrpc.JSONRPCClient;
import com.dralatix.quickstart.jsonrpc.JSONRPCException;
import com.dralatix.tools.log.QL;
import com.dralatix.webservice.module.WebServiceModule;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A WebService that sends each request as a JSON-RPC call: the request's method and params go to
 * its URL, and the reply's result object is the result.
 */
public class JSONRPCWebService extends WebService {

    public JSONRPCWebService(WebServiceCallback callback) {
        this(callback, null);
    }

    public JSONRPCWebService(WebServiceCallback callback, Bundle extras) {
        super(callback, extras);
    }

    @Override
    protected JSONObject send(WebServiceModule.RequestBundle request) throws JSONRPCException {
        return call(request.getUrl(), request.getMethod(), (request.getParams() != null) ? request.getParams() : new Object[0]);
    }

    /**
     * Calls method with the given params on the calling thread and reports to the callback on that
     * thread: webServiceCalbackWithJson and webServiceCallback(null, bundle), or webServiceFail.
     */
    public void invoke(String url, String method, int type, JSONArray params) {
        try {
            Object[] values = new Object[params.length()];
            for (int i = 0; i < values.length; i++) {
                values[i] = params.get(i);
            }
            JSONObject result = call(url, method, values);
            mCallback.webServiceCalbackWithJson(result, mExtras);
            mCallback.webServiceCallback(null, mExtras);
        } catch (Exception e) {
            QL.with(this).e("Web service call failed: " + method, e);
            mCallback.webServiceFail(e.getMessage(), mExtras);
        }
    }

    private JSONObject call(String url, String method, Object[] params) throws JSONRPCException {
        Object result = JSONRPCClient.create(url).call(method, params);
        return (result instanceof JSONObject) ? (JSONObject) result : null;
    }
}
